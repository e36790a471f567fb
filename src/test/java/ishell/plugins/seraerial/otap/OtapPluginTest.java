/*
 * Runs OTAP transfers from OtapPlugin over a JennicConnection on /tmp/ishell-node, and also checks
 * how OtapFile cuts an image into chunks and packets. The nodes that answer, and the packets they
 * miss, are set by text commands on control port 9301. Tests press OtapConfigDialog buttons found
 * by their text, and waitFor runs the SWT event loop until a condition holds or 30 seconds pass.
 * Plug-in, dialog, connection and settings, including timeout_multiplier 20, are static and carry
 * over between tests.
 */
package ishell.plugins.seraerial.otap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ishell.device.MessageMode;
import ishell.device.iSenseDevice;
import ishell.device.jennic.JennicConnection;
import ishell.util.IconTheme;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsAdapter;
import ishell.util.TimeDiff;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;

/** Needs the serial stand-in (/tmp/ishell-node, control 9301) of stubs/start.sh. */
public class OtapPluginTest {
	private static Display display;
	private static OtapPlugin plugin;
	private static OtapConfigDialog view;
	private static File image;
	/**
	 * 64 packets of 64 bytes fill chunk 0 with 4096 bytes; the remaining 100 make a second chunk
	 * of 64 + 36 bytes.
	 */
	private static byte[] bytes = new byte[64 * 64 + 100];

	@BeforeClass
	public static void setUp() throws Exception {
		File conf = File.createTempFile("otap", ".conf");
		conf.deleteOnExit();
		new Settings(conf).addSettingsListener(new SettingsAdapter()); // as MainWindow does
		Settings.instance().put(SettingsKey.message_mode, "" + MessageMode.PACKETS.ordinal());
		Settings.instance().putInt(SettingsKey.timeout_multiplier, 20);
		image = File.createTempFile("otap", ".bin");
		image.deleteOnExit();
		// Seed 1 gives the same image bytes on every run.
		new Random(1).nextBytes(bytes);
		Files.write(image.toPath(), bytes);
		display = new Display();
		IconTheme.init("ishell/gui/icons");
		plugin = new OtapPlugin();
		view = plugin.view = new OtapConfigDialog(plugin, new Shell(display));
		JennicConnection node = new JennicConnection("/tmp/ishell-node");
		iSenseDevice.setISenseDevice(node);
		node.registerListener(plugin, 2);
	}

	@Test
	public void fileIsCutInto64BytePackets64AChunk() throws Exception {
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++)
			new OtapFile(image); // each load closes the file again
		// Leaves slack for descriptors opened elsewhere; ten leaked handles would reach open + 10.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		OtapFile f = new OtapFile(image);
		assertEquals(2, f.getChunkCount());
		assertEquals(64, f.getChunk(0).getPacketCount());
		assertEquals(2, f.getChunk(1).getPacketCount());
		// Packet numbering runs across chunks, so packet 1 of chunk 1 is 64 + 1 = 65, and it holds
		// the last 100 - 64 = 36 bytes.
		assertEquals(65, f.getChunk(1).getPacket(1).getOverallPacketNumber());
		assertEquals(36, f.getChunk(1).getPacket(1).getData().length);
	}

	@Test
	public void devicesWithTheSameIdAreOneInAHashSet() {
		Set<Device> set = new HashSet<Device>();
		for (int i = 0; i < 2; i++) {
			Device d = new Device();
			d.setId(5);
			set.add(d);
		}
		// Equality and hash code follow the id, so two instances with id 5 make one set entry.
		assertEquals(1, set.size());
	}

	@Test
	public void transferResendsWhatNodesMissedUntilTheyHoldTheFile() throws Exception {
		// Two nodes answer and otap-drop 3 makes them miss packets, so the final status expects 6
		// packets resent in all.
		control("otap-nodes 0x0005,0x0006");
		control("otap-drop 3");
		Settings.instance().put(SettingsKey.otap_file, image.getPath());
		// The new otap_file reaches the dialog asynchronously, so the test waits for the label.
		waitFor(() -> ("Filename: " + image.getPath()).equals(view.filenameLabel.getText()));
		press("Clear");
		press("Start presence detection");
		waitFor(() -> rows() == 2);
		assertEquals("0x0005", view.deviceTable.getTable().getItem(0).getText(0));
		press("Check all");
		press("Start");
		waitFor(() -> plugin.getState() == OtapState.None);
		assertEquals("OTAP done: 2 of 2 node(s) updated, 6 packets resent", plugin.getStatusText());
		for (TableItem ti : view.deviceTable.getTable().getItems())
			assertEquals("Done", ti.getText(1));
		for (String node : new String[] { "0x0005", "0x0006" }) {
			// Each node's received image is saved through the control port and must equal the
			// original bytes.
			control("otap-save " + node + " " + image.getPath() + ".got");
			assertArrayEquals(bytes, Files.readAllBytes(new File(image.getPath() + ".got").toPath()));
		}
	}

	@Test
	public void silentNodeIsRemovedAndANodeThatKeepsMissingFails() throws Exception {
		Settings.instance().putInt(SettingsKey.max_retries, 2);
		File small = File.createTempFile("otap", ".bin");
		small.deleteOnExit();
		Files.write(small.toPath(), new byte[100]);
		control("otap-nodes 0x0007");
		press("Clear");
		press("Start presence detection");
		waitFor(() -> rows() == 1);
		// Switching the answering node makes 0x0007 silent; the table must drop it and show only
		// 0x0009.
		control("otap-nodes 0x0009");
		waitFor(() -> rows() == 1 && "0x0009".equals(view.deviceTable.getTable().getItem(0).getText(0)));
		// With 1000 packets dropped and max_retries 2, node 0x0009 cannot complete and must end
		// failed.
		control("otap-drop 1000");
		Settings.instance().put(SettingsKey.otap_file, small.getPath());
		press("Check all");
		press("Start");
		waitFor(() -> plugin.getState() == OtapState.None);
		assertEquals("Failed in chunk 1", view.deviceTable.getTable().getItem(0).getText(1));
		assertTrue(plugin.getStatusText().startsWith("OTAP done: 0 of 1 node(s) updated"));
	}

	private static int rows() {
		return view.deviceTable.getTable().getItemCount();
	}

	/** Presses the enabled button with that text once it shows. */
	private static void press(String text) throws Exception {
		// A one-element array lets the lambda hand out the button it found.
		Button[] b = new Button[1];
		waitFor(() -> {
			// Only buttons that are siblings of the status label are searched.
			for (Control c : view.statusLabel.getParent().getChildren())
				if (c instanceof Button && c.isEnabled() && text.equals(((Button) c).getText()))
					b[0] = (Button) c;
			return b[0] != null;
		});
		b[0].notifyListeners(SWT.Selection, new Event());
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// readAndDispatch keeps SWT events flowing while waiting, sleeping 10 ms only when no
		// event is queued; the assertion fails after 30 s.
		TimeDiff t = new TimeDiff(30000);
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", t.noTimeout());
			if (!display.readAndDispatch())
				Thread.sleep(10);
		}
		while (display.readAndDispatch())
			; // the row updates queued before
	}

	/** Sends a command to the stand-in and waits until it is done. */
	private static void control(String command) throws Exception {
		try (Socket s = new Socket("127.0.0.1", 9301)) {
			s.getOutputStream().write((command + "\n").getBytes());
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
			// Reads reply lines until one ends in " ok"; any line starting with error or unknown
			// fails the test.
			for (String l = r.readLine(); !l.endsWith(" ok"); l = r.readLine())
				assertFalse(l, l.startsWith("error") || l.startsWith("unknown"));
		}
	}
}
