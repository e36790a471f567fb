/*
 * Drives PirVisualizerPlugin through a real SWT shell by feeding it type-78 packets. It then
 * checks the event list, the file of edges it records and which alert sound it starts. Widgets are
 * found by type inside the plugin's tab, and sounds by the frame length of the open clips. The
 * test therefore needs the shell to hold one List, Text and Spinner, and the sound clips in the
 * working directory to be 400 and 500 frames long.
 */
package ishell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ishell.device.MessagePacket;
import ishell.gui.PluginTabs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class PirVisualizerPluginTest {
	/**
	 * Depth-first search that returns the first control of the given type, testing each child
	 * before descending into it; null when nothing matches.
	 */
	static Control find(Composite parent, Class<?> type) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				return c;
			Control found = c instanceof Composite ? find((Composite) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Frame position of the open clip of that many frames (the sounds in the working directory). */
	static long position(int frames) {
		// Scans every mixer's source lines, treating each as a Clip, and returns the position of
		// the first whose length equals frames; -1 when no open clip has that length.
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			for (Line line : AudioSystem.getMixer(info).getSourceLines())
				if (((Clip) line).getFrameLength() == frames)
					return ((Clip) line).getLongFramePosition();
		return -1;
	}

	/**
	 * The content is the option byte followed by first and second as big-endian 16-bit values, so
	 * a value of 1200 becomes 0x04, 0xB0.
	 */
	static void send(PirVisualizerPlugin plugin, int option, int first, int second) {
		plugin.receivePacket(new MessagePacket(78, new byte[] { (byte) option, (byte) (first >> 8),
				(byte) first, (byte) (second >> 8), (byte) second }));
	}

	@Test
	public void packetsBuildEventsRecordEdgesAndSoundByThreshold() throws Exception {
		Shell shell = new Shell(new Display());
		PirVisualizerPlugin plugin = new PirVisualizerPlugin();
		plugin.setTabView(new PluginTabs(shell, null, 1));
		plugin.init();
		List events = (List) find(shell, List.class);
		// Recording goes to the path typed into the plugin's Text field, and the file is read back
		// at the end.
		File file = File.createTempFile("edges", ".txt");
		((Text) find(shell, Text.class)).setText(file.getPath());

		plugin.toggleRecording();
		send(plugin, 1, 0, 500);
		send(plugin, 4, 4, 0);
		// Each value is sent with option 5 and its index as first. The file lists them relative to
		// the first edge plus one (100 → 1, 250 → 151, 1200 → 1101), and the event lasts up to the
		// last edge, 1200 ms.
		int[] edges = { 100, 250, 300, 1200 };
		for (int i = 0; i < edges.length; i++)
			send(plugin, 5, i, edges[i]);
		send(plugin, 6, 0, 0);
		plugin.toggleRecording();
		// 2 interrupts reach the threshold 1: the alert (400 frames) plays, not the false alert (500)
		Thread.sleep(300);
		assertTrue(position(400) > 0);
		// Position 0 means the false-alert clip is open but has not advanced.
		assertEquals(0, position(500));
		((Spinner) find(shell, Spinner.class)).setSelection(5);
		send(plugin, 6, 0, 0);
		Thread.sleep(300);
		assertTrue(position(500) > 0);

		assertEquals(2, events.getItemCount());
		String item = events.getItem(0);
		assertTrue(item, item.startsWith("Event #0") && item.contains("Dauer: 1200 ms") && item.contains("Interrupts: 2"));
		assertEquals(Arrays.asList("1,1", "151,1", "201,1", "1101,1"), Files.readAllLines(file.toPath()));

		events.setSelection(0);
		plugin.redraw();
		// With item 0 selected, deleting leaves only the second event, and the next event is
		// listed at index 1.
		plugin.deleteSelectedEvent();
		assertEquals(1, events.getItemCount());
		// an event without interrupts is listed too
		send(plugin, 4, 0, 0);
		send(plugin, 6, 0, 0);
		assertTrue(events.getItem(1), events.getItem(1).contains("Dauer: 0 ms"));
	}
}
