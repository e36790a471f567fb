/*
 * Checks that PluginManager loads the classes named in plugin_classes and skips one whose
 * constructor throws. A ticked plug-in in the Plugins table must open a tab and receive only the
 * packet types it asks for. Unticking must close the tab, and a plug-in left ticked must be
 * restored by a new manager. Echo records each packet as type:first byte in a static list, and
 * packets are pushed through a NullDevice subclass whose feed frames them with Device.frame and
 * hands them to processInput.
 */
package ishell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ishell.device.Device;
import ishell.device.MessagePacket;
import ishell.device.NullDevice;
import ishell.device.iSenseDevice;
import ishell.gui.PluginTabs;
import ishell.util.IconTheme;
import ishell.util.Settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

public class PluginManagerTest
{
	/** Loaded by name through plugin_classes. */
	public static class Echo extends Plugin
	{
		/**
		 * Static so the test can read what the instance created by the manager received.
		 */
		static List<String> got = new ArrayList<String>();

		public int[] init()
		{
			getTabItem("Echo");
			getTabContainer(false);
			// Lists the packet types the plug-in wants; only type 7 reaches receivePacket.
			return new int[] { 7 };
		}

		public void receivePacket(MessagePacket p)
		{
			got.add(p.getType() + ":" + p.getContent()[0]);
		}

		public void shutdown()
		{
		}

		public String getName()
		{
			return "Echo";
		}

		public String getDescription()
		{
			return "test plugin";
		}
	}

	/** Listed before Echo; its constructor throws, so only it is skipped. */
	public static class Faulty extends Echo
	{
		public Faulty()
		{
			throw new IllegalStateException("faulty plug-in");
		}
	}

	static Display display;

	static PluginManager start()
	{
		Shell shell = new Shell(display);
		StatusLineManager status = new StatusLineManager();
		status.createControl(shell);
		return new PluginManager(status, new SashForm(shell, SWT.HORIZONTAL));
	}

	static List<String> tabs(PluginTabs view)
	{
		List<String> names = new ArrayList<String>();
		for (CTabItem item : view.getTabFolder().getItems())
			names.add(item.getText());
		return names;
	}

	static TableItem echoRow(PluginTabs view)
	{
		// The plug-in panel's first child is taken as the plug-in table; column 0 holds the name
		// and column 2 the description.
		for (TableItem item : ((Table) ((Composite) view.getPluginPanel()).getChildren()[0]).getItems())
			if (item.getText(0).equals("Echo")) return item;
		return null;
	}

	static void tick(PluginTabs view, boolean on)
	{
		TableItem item = echoRow(view);
		Table table = item.getParent();
		// setChecked fires no event, so the Selection event with detail CHECK that a real click
		// produces is sent by hand.
		item.setChecked(on);
		Event e = new Event();
		e.item = item;
		e.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, e);
	}

	@Test
	public void tickingOpensRoutesClosesAndIsRestored() throws Exception
	{
		File f = File.createTempFile("ishell", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Faulty is listed first, so Echo still loading shows that one failing constructor does
		// not stop the rest.
		w.write("message_mode=0\nplugin_classpath=" + f.getParent() + "\nplugin_classes=" + Faulty.class.getName() + "," + Echo.class.getName() + "\n");
		w.close();
		new Settings(f);
		display = new Display();
		IconTheme.init("ishell/gui/icons");
		var device = new NullDevice()
		{
			void feed(int type, int value)
			{
				processInput(new ByteArrayInputStream(Device.frame(new MessagePacket(type, new byte[] { (byte) value }))));
			}
		};
		iSenseDevice.setISenseDevice(device);

		PluginTabs view = start().getTabView(0);
		// Before any tick, Echo is listed but has no tab.
		assertEquals("[Flash Loader, Serial Monitor, Plugins (0)]", tabs(view).toString());
		assertEquals("test plugin", echoRow(view).getText(2));

		tick(view, true);
		assertEquals("[Flash Loader, Echo, Serial Monitor, Plugins (0)]", tabs(view).toString());
		device.feed(7, 1);
		device.feed(8, 2);
		tick(view, false);
		device.feed(7, 3);
		// Only 7:1 arrives: type 8 was never requested, and 7:3 comes after unticking.
		assertEquals("[7:1]", Echo.got.toString());
		assertEquals(3, view.getTabFolder().getItemCount());

		// Leaves Echo ticked so a second manager built on the same settings reopens its tab.
		tick(view, true);
		PluginTabs next = start().getTabView(0);
		assertTrue(tabs(next).contains("Echo"));
	}
}
