/*
 * Drives a JennicConnection through MAC write and read-back, programming, a failing image and
 * cancellation, then adds two checks that need no device: one on PacketBytes.checksum and one on
 * typed Settings. The connection opens on the port named by the gnu.io.rxtx.SerialPorts property.
 * Each test starts a job with a trigger call and then blocks in result() until the registered
 * listener's operationDone puts that job's outcome on the done queue. A fresh settings file with
 * reboot_after_flashing is made before every test, and the connection is disconnected after it.
 */
package ishell.device.jennic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Operation;
import ishell.device.iSenseDeviceListenerAdapter;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Flash Loader's device jobs against the stand-in node (/tmp/ishell-node, control 9301). */
public class BootloaderTest
{
	private JennicConnection node;
	/**
	 * Hands each operationDone result from the listener thread to the test thread; a test takes
	 * one entry per job it starts, so an extra entry would be taken by that test's next result()
	 * call.
	 */
	private LinkedBlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
	/**
	 * Written by the listener thread and read by the test after result() returns; only the latest
	 * reported fraction is kept.
	 */
	private float lastProgress;

	@Before
	public void open() throws Exception
	{
		File conf = File.createTempFile("bootloader", ".conf");
		conf.deleteOnExit();
		new Settings(conf).put(SettingsKey.reboot_after_flashing, "true");
		node = new JennicConnection(System.getProperty("gnu.io.rxtx.SerialPorts"));
		node.registerListener(new iSenseDeviceListenerAdapter()
		{
			public void receivePacket(MessagePacket p)
			{
			}

			public void operationProgress(Operation op, float progress)
			{
				lastProgress = progress;
			}

			public void operationDone(Operation op, Object result)
			{
				done.add(result);
			}
		});
	}

	@After
	public void close()
	{
		node.disconnect();
	}

	private Object result() throws InterruptedException
	{
		// Returns null after 30 seconds with no operationDone, so a hung job fails the assertion
		// that follows instead of blocking the run.
		return done.poll(30, TimeUnit.SECONDS);
	}

	private MacAddress readMac() throws InterruptedException
	{
		node.triggerGetMacAddress();
		return (MacAddress) result();
	}

	@Test
	public void writtenMacReadsBack() throws Exception
	{
		// The random offset below 1000 makes the node unlikely to already hold this MAC, so the
		// read-back is not passed by an old value; for example, nextInt giving 5 writes
		// 0x001122334455667C.
		MacAddress mac = new MacAddress(0x0011223344556677L + new Random().nextInt(1000));
		node.triggerSetMacAddress(mac);
		assertEquals(mac, result());
		// The job must have reported full progress, 1.0, before its done event.
		assertEquals(1f, lastProgress, 0);
		assertEquals(mac.toString(), readMac().toString());
	}

	@Test
	public void flashedImageReadsBackWithTheNodesHeader() throws Exception
	{
		// The MAC is read first because the flash header is expected to hold it after programming.
		MacAddress mac = readMac();
		byte[] image = new byte[1000];
		new Random().nextBytes(image);
		File bin = File.createTempFile("image", ".bin");
		bin.deleteOnExit();
		Files.write(bin.toPath(), image);
		BinaryImage binary = new BinaryImage(bin.getPath());
		// A true return only means the job was accepted; its outcome arrives through result(), and
		// here it must be the same BinaryImage.
		assertTrue(node.triggerProgram(binary));
		assertEquals(binary, result());

		File dump = File.createTempFile("flash", ".bin");
		dump.deleteOnExit();
		// The dump is requested over a separate control socket, on the node.control property's
		// port or 9301 by default.
		try (Socket control = new Socket("127.0.0.1", Integer.getInteger("node.control", 9301)))
		{
			new PrintWriter(control.getOutputStream(), true).println("flash-save " + dump);
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream()));
			// Skips the other reply lines until the dump is confirmed, so the file is complete
			// before it is read.
			while (!in.readLine().startsWith("flash saved"))
				;
		}
		// Only the first image.length bytes of the flash are compared; a shorter dump would be
		// padded with zeros.
		byte[] flash = Arrays.copyOf(Files.readAllBytes(dump.toPath()), image.length);
		assertArrayEquals(mac.getMacBytes(), Arrays.copyOfRange(flash, 0x30, 0x38));
		// Copies the 32 bytes at 0x30 to 0x4F from the flash into the expected image. The
		// comparison below then checks that every other byte is unchanged, while that area is
		// checked only for the MAC above.
		System.arraycopy(flash, 0x30, image, 0x30, 0x20);
		assertArrayEquals(image, flash);
		assertEquals(mac.toString(), readMac().toString());
	}

	@Test
	public void unreadableImageFails() throws Exception
	{
		// A missing file is still accepted as a job; the read failure comes back as an IOException
		// result.
		assertTrue(node.triggerProgram(new BinaryImage("/nonexistent.bin")));
		assertTrue(result() instanceof java.io.IOException);
	}

	@Test
	public void cancelledJobEndsWithAnException() throws Exception
	{
		node.triggerSetMacAddress(new MacAddress(1));
		// Gives the job time to start before it is cancelled.
		Thread.sleep(20);
		node.cancelOperation(Operation.WRITE_MAC);
		assertTrue(result() instanceof Exception);
		assertEquals(Operation.NONE, node.getOperation());
	}

	@Test
	public void checksumStartsAtTheOffset()
	{
		// Offset 2 and length 2 cover only the bytes 3 and 4, so the checksum must be 3 ^ 4 = 7;
		// starting at index 0 would give 1 ^ 2 = 3.
		assertEquals(3 ^ 4, PacketBytes.checksum(new byte[] { 1, 2, 3, 4 }, 2, 2));
	}

	/** As the Flash Loader's "Trigger programming mode" box saves it: no listener, and no file left open. */
	@Test
	public void typedSettingsWithoutListenersAreSavedAndCloseTheFile() throws Exception
	{
		// Counts this process's open descriptors through /proc, so this test needs Linux; five
		// save rounds must leave the count unchanged.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 5; i++)
		{
			Settings.instance().putBool(SettingsKey.reboot_after_flashing, false);
			Settings.instance().putInt(SettingsKey.max_retries, 3);
			Settings.instance().save();
		}
		assertEquals(open, new File("/proc/self/fd").list().length);
		assertEquals(false, Settings.instance().getBoolean(SettingsKey.reboot_after_flashing));
	}
}
