/*
 * Tests JpegPlugin against a sample JPEG: the photo request, the reassembly of 64-byte fragments
 * into images shown as buttons, saving, the frame limit, replace mode and clearing. The plugin is
 * static and shared by both tests, so each test clears images first, and frameLimitReplaceAndClear
 * switches replace mode off and sets the limit back at its end.
 */
package ishell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ishell.device.MessagePacket;
import ishell.device.NullDevice;
import ishell.device.iSenseDevice;
import ishell.gui.PluginTabs;
import ishell.util.IconTheme;
import ishell.util.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

public class JpegPluginTest {
	static JpegPlugin plugin = new JpegPlugin();
	static byte[] jpeg;

	@BeforeClass
	public static void setUp() throws Exception {
		// Settings, a display, icons and a tab view must exist before plugin.init builds its form.
		new Settings(File.createTempFile("ishell", ".conf"));
		Shell shell = new Shell(new Display());
		IconTheme.init("ishell/gui/icons");
		plugin.setTabView(new PluginTabs(shell, null, 1));
		plugin.init();
		jpeg = Files.readAllBytes(new File("stubs/node/camera.jpg").toPath());
	}

	/** Sends the JPEG the way the camera stand-in does: 64 bytes a packet, flag 1 on the last. */
	static void sendPhoto(byte[] data) {
		// A 130-byte image goes as three packets of 64, 64 and 2 bytes, with flag 1 only on the
		// third, since 128 + 64 >= 130.
		for (int i = 0; i < data.length; i += 64) {
			byte[] chunk = Arrays.copyOfRange(data, i, Math.min(i + 64, data.length));
			byte[] payload = new byte[chunk.length + 1];
			payload[0] = (byte) (i + 64 >= data.length ? 1 : 0);
			System.arraycopy(chunk, 0, payload, 1, chunk.length);
			plugin.receivePacket(new MessagePacket(108, payload));
		}
	}

	@Test
	public void photoRoundTrip() throws Exception {
		final List<MessagePacket> sent = new ArrayList<MessagePacket>();
		// Captures outgoing packets in a list instead of sending them to a device.
		iSenseDevice.setISenseDevice(new NullDevice() {
			public void send(MessagePacket p) { sent.add(p); }
		});
		new TakePhotoAction(plugin).run();
		assertEquals(4, sent.get(0).getType());
		assertArrayEquals(new byte[] { 4, 3 }, sent.get(0).getContent());

		// Removes images a previous test may have left in the shared plugin.
		new ClearImagesAction(plugin).run();
		sendPhoto(jpeg);
		assertEquals(1, plugin.items.size());
		Button button = (Button) plugin.form.getBody().getChildren()[0];
		// Buttons show a thumbnail 64 pixels wide.
		assertEquals(64, button.getImage().getBounds().width);
		// clicking saves the picture: the file holds the bytes the node sent
		File saved = File.createTempFile("photo", ".jpg");
		((ImageItem) plugin.items.getFirst()).saveImage(saved.getPath());
		assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void frameLimitReplaceAndClear() {
		new ClearImagesAction(plugin).run();
		// With a limit of 2 the third photo pushes out the oldest one.
		plugin.frameLimit = 2;
		sendPhoto(jpeg);
		Object first = plugin.items.getFirst();
		sendPhoto(jpeg);
		sendPhoto(jpeg);
		assertEquals(2, plugin.items.size());
		assertFalse(plugin.items.contains(first));
		// an image that cannot be read is dropped, and the next one starts afresh
		plugin.receivePacket(new MessagePacket(108, new byte[] { 1, 7, 7 }));
		assertEquals(2, plugin.items.size());

		ReplaceImagesAction replace = new ReplaceImagesAction(plugin);
		// Checked before run, so with replace mode on the next photo replaces the shown one
		// instead of adding to it.
		replace.setChecked(true);
		replace.run();
		sendPhoto(jpeg);
		assertEquals(1, plugin.items.size());
		assertEquals(1, plugin.form.getBody().getChildren().length);
		assertSame(plugin.items.getFirst(), plugin.items.getLast());
		// Kept to check, once the images are cleared, that this image was disposed.
		Image shown = ((Button) plugin.form.getBody().getChildren()[0]).getImage();

		new ClearImagesAction(plugin).run();
		assertEquals(0, plugin.items.size());
		// the rebuild frees the images of the old form's buttons
		assertTrue(shown.isDisposed());
		assertEquals(0, plugin.form.getBody().getChildren().length);
		// Replace mode goes back off and the limit back to 50 for the other test.
		replace.setChecked(false);
		replace.run();
		plugin.frameLimit = 50;
	}
}
