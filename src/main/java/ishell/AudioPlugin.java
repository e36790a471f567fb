package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;

import org.apache.log4j.Category;

/**
 * This is a simple Plugin which plays audio files from the java resources
 */
public class AudioPlugin extends Plugin {
	
	private static Category log = Logging.get(AudioPlugin.class);
	
	public AudioPlugin() {
	}
	
	@Override
	public void receivePacket(MessagePacket packet) {

		
		if (this.isPaused())
			return;
		
		// Only the first payload byte is used, and empty content throws
		// ArrayIndexOutOfBoundsException. The byte is signed, so values above 127 come out
		// negative and fall to the default case.
		int sound = packet.getContent()[0];
		
		/* select the sound file */
		String soundfile = "";
		// Codes 0 to 4 pick one of the listed files. Any other code leaves no listed file chosen.
		switch(sound) {
		case 0:
			soundfile = "00-info.wav";
			break;
		case 1:
			soundfile = "01-ping.wav";
			break;
		case 2:
			soundfile = "02-porsche.wav";
			break;
		case 3:
			soundfile = "03-alert_sound.wav";
			break;
		case 4:
			soundfile = "04-chord.wav";
			break;
		default:
			break;
		}
		
		Clip clip = loadClip(soundfile);
		if (clip != null) {
			// Each packet loads its own clip, so the clip frees its line once it has played.
			clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
			clip.setFramePosition(0);
			clip.start();
		}
	}

	@Override
	public void shutdown() {
	}

	@Override
	public int[] init() {
		log.debug("Init");

		this.getTabItem(this.getName()).setImage(IconTheme.lookup("audio-x-generic"));
		
		return new int[]{0x6E};
	}

	@Override
	public String getDescription() {
		return "Plays audio files";
	}
	
	@Override
	public String getName() {
		return "AudioPlugin";
	}
	
	/**
	 * Returns null when the resource is not found or any loading step fails. Failures are logged,
	 * not thrown.
	 */
	private static Clip loadClip(String soundfile) {
		AudioInputStream audioStream;
		AudioFormat format;
		Clip clip = null;
		try {
			URL url = AudioPlugin.class.getClassLoader().getResource("ishell/gui/sounds/" + soundfile);
			if (url != null) {
				audioStream = AudioSystem.getAudioInputStream(url);
	
				// At present, ALAW and ULAW encodings must be converted
				// to PCM_SIGNED before it can be played
				format = audioStream.getFormat();
				// The sample size and frame size are doubled; for example 8-bit mono ALAW with
				// frame size 1 becomes 16-bit signed big-endian with frame size 2.
				if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
					format = new AudioFormat(
							AudioFormat.Encoding.PCM_SIGNED,
							format.getSampleRate(),
							format.getSampleSizeInBits() * 2,
							format.getChannels(),
							format.getFrameSize() * 2,
							format.getFrameRate(),
							true); // big endian
					audioStream = AudioSystem.getAudioInputStream(format,
							audioStream);
				}
	
				// Load the sound into memory (a Clip)
				DataLine.Info info = new DataLine.Info(Clip.class, audioStream
						.getFormat(), ((int) audioStream.getFrameLength() * format
						.getFrameSize()));
				clip = (Clip) AudioSystem.getLine(info);
				clip.open(audioStream);
				audioStream.close();
			}
		} catch (Exception e) {
			clip = null;
			log.error(e.toString());
		}
		return clip;
	}
}
