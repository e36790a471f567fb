/*
 * Drives the NanoRangeCheck plug-in through its buttons and dialogs, injecting range packets from
 * a NullDevice subclass. Feeder frames a MessagePacket with Device.frame and pushes the bytes
 * through processInput, so packets take the same decoding path as device input. A modal dialog is
 * filled by a Runnable queued with asyncExec before the button that opens it is pressed. The
 * dialog's event loop then runs the Runnable, which finds the shell by title and presses its
 * buttons. Plug-in, device and Display are static and shared, so each test starts with newProject.
 */
package ishell.plugins.NanoRangeCheck;

import static org.junit.Assert.assertEquals;

import ishell.device.Device;
import ishell.device.MessageMode;
import ishell.device.MessagePacket;
import ishell.device.NullDevice;
import ishell.device.iSenseDevice;
import ishell.plugins.PluginManager;
import ishell.util.IconTheme;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NanoRangeCheckTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static Display display;
	static class Feeder extends NullDevice
	{
		void feed(MessagePacket p)
		{
			processInput(new ByteArrayInputStream(Device.frame(p)));
		}
	}

	static Feeder device;
	static NanoRangeCheckPlugin plugin;

	@BeforeClass
	public static void setUp() throws Exception
	{
		File conf = File.createTempFile("nano", ".conf");
		conf.deleteOnExit();
		new Settings(conf).put(SettingsKey.message_mode, "" + MessageMode.PACKETS.ordinal());
		iSenseDevice.setISenseDevice(device = new Feeder());
		display = new Display();
		IconTheme.init("ishell/gui/icons");
		Shell shell = new Shell(display);
		PluginManager manager = new PluginManager(new StatusLineManager(), new SashForm(shell, SWT.VERTICAL));
		// plugin stays null if the manager loaded no NanoRangeCheckPlugin.
		for (Object p : manager.getPlugins())
			if (p instanceof NanoRangeCheckPlugin) plugin = (NanoRangeCheckPlugin) p;
		manager.activatePlugin(plugin);
	}

	static void press(Button b)
	{
		b.notifyListeners(SWT.Selection, new Event());
	}

	static void collect(Control c, List<Control> all)
	{
		all.add(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				collect(child, all);
	}

	/** Add new Node, filling the dialog (id, type, last MAC byte, range) and pressing Ok. */
	static void addNode(final String id, final String mac0, final String range)
	{
		// Queued before the press: the button opens a modal dialog whose own event loop runs this,
		// so the fields are filled while the dialog is open.
		display.asyncExec(new Runnable() {
			public void run()
			{
				for (Shell s : display.getShells())
					if ("Add new Node".equals(s.getText()))
					{
						List<Control> all = new ArrayList<Control>();
						collect(s, all);
						List<Text> texts = new ArrayList<Text>();
						Button ok = null;
						for (Control c : all)
						{
							if (c instanceof Text) texts.add((Text) c);
							if (c instanceof Button && "Ok".equals(((Button) c).getText())) ok = (Button) c;
						}
						// Text fields are addressed by depth-first position: 0 is the id, 1 the
						// type, 9 the last MAC byte and 10 the range. Any change to the dialog's
						// layout shifts these indices.
						texts.get(0).setText(id);
						texts.get(1).setText("Nanotron");
						texts.get(9).setText(mac0);
						texts.get(10).setText(range);
						press(ok);
						return;
					}
			}
		});
		press(plugin.addNodeButton);
	}

	/** Answers the next dialog titled title: the range (if given), then each button while it is open. */
	static void answer(final String title, final String range, final String... buttons)
	{
		display.asyncExec(() -> {
			for (Shell s : display.getShells())
				if (title.equals(s.getText()))
				{
					List<Control> all = new ArrayList<Control>();
					collect(s, all);
					if (range != null) ((Text) all.get(all.size() - 4)).setText(range); // before the buttons' row
					for (String b : buttons)
						for (Control c : all)
							if (!s.isDisposed() && c instanceof Button && b.equals(((Button) c).getText())) press((Button) c);
					return;
				}
		});
	}

	static void range(float meters)
	{
		// Twenty bytes: the longs 0x11 and 0x12 followed by the float distance. These two values
		// reappear as the addresses in the CSV row checked below.
		ByteBuffer b = ByteBuffer.allocate(20).putLong(0x11).putLong(0x12).putFloat(meters);
		device.feed(new MessagePacket(0x4D, b.array()));
	}

	@Test
	public void recordingCountsUpToTheTargetAndSavesCsv() throws Exception
	{
		plugin.newProject();
		addNode("A", "01", "2.5");
		// 1:2:0.5 adds nodes at 1, 1.5 and 2, making four nodes with A; row 2 is the 1.5 one.
		addNode("B", "02", "1:2:0.5");
		assertEquals(4, plugin.nodeList.getNodes().size());
		assertEquals("1.5", plugin.nodeViewer.getTable().getItem(2).getText(3));

		plugin.nodeViewer.getTable().setSelection(0);
		press(plugin.selectNodeButton);
		plugin.packetTarget = 3;
		press(plugin.startRecordButton);
		// Of 2, 4, -1 and 6, all four are recorded, but only the three non-negative ones count as
		// packets, averaging (2 + 4 + 6) / 3 = 4.0; 8 arrives after the target of 3 is reached.
		for (float r : new float[] { 2, 4, -1, 6, 8 })
			range(r); // the fifth finds the target reached and stops the recording
		NodeEntry a = (NodeEntry) plugin.nodeList.getNodes().get(0);
		assertEquals(3, a.getPacketCount().intValue());
		assertEquals(4.0, a.getAvgRange(), 0);
		assertEquals(4, a.getRecords().size());
		assertEquals("Start Record", plugin.startRecordButton.getText());
		// Once recording has stopped, further packets add no records.
		range(5);
		assertEquals(4, a.getRecords().size());

		File csv = tmp.newFile("a.csv");
		new CsvExporter().exportCsv(a, csv); // what "Save node data" does with the chosen file
		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line plus one line for each of the four records.
		assertEquals(5, lines.size());
		// The first data row holds the packet's two addresses, node A, its set range 2.5 and the
		// measured 2.0.
		assertEquals("unknown;0x0000000000000011;A;0x0000000000000012;2.5;2.0;", lines.get(1));

		press(plugin.resetNodeButton);
		assertEquals(0, a.getRecords().size());
		// Column 5 of the row shows the packet count, now back to 0.
		assertEquals("0", plugin.nodeViewer.getTable().getItem(0).getText(5));
	}

	@Test
	public void cancelBadRangesAndSelectWithoutRowLeaveTheNodes() throws Exception
	{
		plugin.newProject();
		addNode("A", "01", "2.5");
		// Select with no row chosen must change nothing.
		plugin.nodeViewer.getTable().deselectAll();
		press(plugin.selectNodeButton);
		plugin.nodeViewer.getTable().setSelection(0);
		answer("Edit node", null, "Cancel");
		press(plugin.editNodeButton);
		// abc is rejected, so Ok leaves the dialog open and Cancel closes it; 1:2:0 has a step of
		// 0 and must add nothing either.
		answer("Add new Node", "abc", "Ok", "Cancel"); // Ok keeps the dialog open
		press(plugin.addNodeButton);
		answer("Add new Node", "1:2:0", "Ok");
		press(plugin.addNodeButton);
		assertEquals(1, plugin.nodeList.getNodes().size());
		assertEquals("2.5", plugin.nodeViewer.getTable().getItem(0).getText(3));
	}

	@Test
	public void projectFileKeepsFieldsAndNodes() throws Exception
	{
		plugin.newProject();
		addNode("C", "0a", "3");
		((NodeEntry) plugin.nodeList.getNodes().get(0)).setPacketCount(7);
		File project = tmp.newFile("p.properties");
		plugin.saveProject(project);
		// clearData resets packet counts but keeps the nodes; only newProject empties the table.
		plugin.clearData();
		assertEquals(0, ((NodeEntry) plugin.nodeList.getNodes().get(0)).getPacketCount().intValue());
		plugin.newProject();
		assertEquals(0, plugin.nodeViewer.getTable().getItemCount());
		plugin.openProject(project);
		NodeEntry c = (NodeEntry) plugin.nodeList.getNodes().get(0);
		assertEquals("C", c.getNodeId());
		// The entered 0a reads back as 0xa.
		assertEquals("0xa", c.getMacString());
		assertEquals(3.0, c.getRealRange(), 0);
		assertEquals(1, plugin.nodeViewer.getTable().getItemCount());
	}
}
