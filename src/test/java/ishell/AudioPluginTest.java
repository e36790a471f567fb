/*
 * Checks that AudioPlugin plays one clip per sound code by listing the open Clip lines of all
 * mixers; frame lengths tell the test clips apart.
 */
package ishell;

import static org.junit.Assert.assertEquals;

import ishell.device.MessagePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.Test;

/**
 * Needs a sound device: here an ALSA null one (~/.asoundrc: pcm.!default { type plug slave.pcm "null" }).
 * src/test/resources shadows the five sounds with silent clips of 50 * (code + 1) frames.
 */
public class AudioPluginTest {
	/**
	 * Collects the frame length of every open Clip source line on any mixer; an empty list means
	 * nothing is playing.
	 */
	static List<Integer> openClipLengths() {
		List<Integer> lengths = new ArrayList<Integer>();
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			for (Line line : AudioSystem.getMixer(info).getSourceLines())
				if (line instanceof Clip)
					lengths.add(((Clip) line).getFrameLength());
		return lengths;
	}

	@Test
	public void codePlaysItsSound() throws Exception {
		AudioPlugin plugin = new AudioPlugin();
		plugin.receivePacket(new MessagePacket(110, new byte[] { 3 }));
		// Code 3 gives 50 * (3 + 1) = 200 frames, so a single 200 shows that exactly this clip is
		// open.
		assertEquals(Arrays.asList(200), openClipLengths());
		// a code outside 0..4 plays nothing
		plugin.receivePacket(new MessagePacket(110, new byte[] { 9 }));
		assertEquals(Arrays.asList(200), openClipLengths());
		// a clip that has played is closed, so its line is freed
		Thread.sleep(2000);
		assertEquals(Arrays.asList(), openClipLengths());
	}
}
