/*
 * Drives one node over a serial port in two ways: a daemon reader thread passes incoming
 * application data to processInput, and bootloader jobs run as OperationThreads that talk to the
 * ROM bootloader directly. The mode field and inputLock split the one input stream between them,
 * because the reader reads only in Normal mode and only while holding the lock. Every job runs
 * setMode(Program), then prepare and its requests, then setMode(Normal) even after a failure, and
 * hands its value or its exception to finish. Only one job runs at a time, which isBusy decides.
 */
package ishell.device.jennic;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import ishell.ShellException;
import ishell.device.Device;
import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Operation;
import ishell.device.OperationThread;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.TimeDiff;
import ishell.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.apache.log4j.Category;

/**
 * A node on a serial port: packets are framed as in Device; the node's ROM bootloader serves the
 * flash and MAC operations.
 * <p>
 * Bootloader messages (JN51xx boot loader application note): <code>len type data xor</code>, where
 * len counts the bytes after itself and xor is over all bytes before it; addresses and lengths are
 * little-endian; the answer's type is the request's plus one and its first data byte is the status
 * (0 = ok). Used here: 0x09 flash program (address, up to 128 bytes), 0x0B flash read (address,
 * length), 0x0D sector erase (sector 0..3 of 32 KB), 0x0F write status register (0 lifts the
 * write protection), 0x1F RAM read (address, length), 0x25 flash id (manufacturer, device),
 * 0x2C select flash type (FlashType id, 4-byte address). The chip is told by its id word, read
 * big-endian from RAM 0x100000FC: bits 12-15 the family (0 JN5121, 2 JN513X), bits 28-31 the
 * revision (JN513X revision 1 is JN513XR1).
 * <p>
 * With reboot_after_flashing ("Trigger programming mode") set, each bootloader job first resets the
 * node with the program line (DTR) held, so it starts in its bootloader, and resets it into its
 * application at the end; otherwise the node must already be in programming mode and stays there.
 * The bootloader speaks at flash_baudrate, the application at read_baudrate.
 */
public class JennicConnection extends Device
{
	private static Category log = Logging.get(JennicConnection.class);

	private String portName;
	private SerialPort port;
	private InputStream input;
	private OutputStream output;
	private volatile boolean connected;
	private Thread reader;
	/** In Program mode the reader thread leaves the input to the bootloader job. */
	private volatile ComPortMode mode = ComPortMode.Normal;
	/**
	 * Held by the reader around each check-and-process and by setMode while switching, so a switch
	 * never lands in the middle of a processInput call.
	 */
	private final Object inputLock = new Object();

	private static final byte FLASH_PROGRAM = 0x09, SECTOR_ERASE = 0x0D, WRITE_SR = 0x0F, RAM_READ = 0x1F,
			FLASH_ID = 0x25, SELECT_FLASH = 0x2C;
	/**
	 * BLOCK matches the 128-byte limit of one flash program request, and SECTOR_SIZE is 32 KB, so
	 * one sector is 256 blocks.
	 */
	private static final int BLOCK = 128, SECTOR_SIZE = 0x8000, CHIP_ID = 0x100000FC;

	public JennicConnection(String portName) throws ShellException
	{
		this.portName = portName;
		try
		{
			CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(portName);
			// Waits up to 2000 ms for another owner to release the port; "ishell" is the owner
			// name given to the port library.
			CommPort commPort = id.open("ishell", 2000);
			if (!(commPort instanceof SerialPort))
			{
				commPort.close();
				throw new ShellException("Port " + portName + " is not a serial port");
			}
			port = (SerialPort) commPort;
			setBaudrate(Settings.instance().getInt(SettingsKey.read_baudrate));
			input = port.getInputStream();
			output = port.getOutputStream();
		}
		catch (ShellException e)
		{
			// A ShellException already carries a message for the user, so it passes through
			// unchanged; anything else, including Errors from the native library, is wrapped.
			throw e;
		}
		catch (Throwable t)
		{
			throw new ShellException("Unable to open serial port " + portName + ": " + t, t);
		}
		connected = true;
		reader = new Thread("Serial reader " + portName)
		{
			public void run()
			{
				readLoop();
			}
		};
		// Daemon, so an open connection does not keep the JVM from exiting.
		reader.setDaemon(true);
		reader.start();
	}

	private void setBaudrate(int baudrate) throws Exception
	{
		Settings s = Settings.instance();
		port.setSerialPortParams(baudrate, s.getInt(SettingsKey.databits), s.getInt(SettingsKey.stopbits),
				s.getInt(SettingsKey.parity));
	}

	private void readLoop()
	{
		while (connected)
		{
			try
			{
				boolean read = false;
				synchronized (inputLock)
				{
					// The available() check keeps processInput from blocking on an empty stream
					// while it holds inputLock, which would stall setMode.
					if (mode == ComPortMode.Normal && input.available() > 0)
					{
						processInput(input);
						read = true;
					}
				}
				if (!read) Tools.sleep(10);
			}
			catch (Throwable t)
			{
				// After disconnect the port is closed and errors are expected, so they are not
				// logged; the 100 ms pause keeps a failing port from spinning the loop.
				if (connected) log.warn("Error while reading from " + portName + ": " + t, t);
				Tools.sleep(100);
			}
		}
	}

	/**
	 * Synchronized so frames from different threads are not interleaved on the wire; a failed
	 * write is only logged, so the caller gets no sign of it.
	 */
	public synchronized void send(MessagePacket p)
	{
		try
		{
			output.write(frame(p));
			output.flush();
		}
		catch (Throwable t)
		{
			log.error("Unable to send " + p + ": " + t, t);
		}
	}

	public Operation getOperation()
	{
		return operationThread == null ? Operation.NONE : operationThread.getOperation();
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void disconnect()
	{
		// Cleared before the port closes, so the reader leaves its loop and stays silent about the
		// errors the closed port causes.
		connected = false;
		if (port != null) port.close();
	}

	/** Pulses the reset line (RTS) of the node. */
	public boolean reset()
	{
		try
		{
			port.setRTS(true);
			Tools.sleep(100);
			port.setRTS(false);
			return true;
		}
		catch (Throwable t)
		{
			log.warn("Reset failed: " + t, t);
			return false;
		}
	}

	public boolean triggerReboot()
	{
		if (isBusy()) return false;
		operationThread = new ResetTask(this);
		operationThread.start();
		return true;
	}

	public boolean triggerProgram(BinaryImage image)
	{
		return start(new BootloaderTask(Operation.PROGRAM, image, null));
	}

	public void triggerGetMacAddress()
	{
		start(new BootloaderTask(Operation.READ_MAC, null, null));
	}

	public void triggerSetMacAddress(MacAddress address)
	{
		start(new BootloaderTask(Operation.WRITE_MAC, null, address));
	}

	private synchronized boolean start(OperationThread task)
	{
		// Synchronized so two callers cannot both find the device idle and start two jobs on the
		// one stream.
		if (isBusy()) return false;
		operationThread = task;
		task.start();
		return true;
	}

	/** Switches the port (and, when so set, the node) between application and bootloader. */
	private void setMode(ComPortMode newMode) throws Exception
	{
		Settings s = Settings.instance();
		if (newMode == ComPortMode.Normal) setBaudrate(s.getInt(SettingsKey.read_baudrate));
		if (s.getBoolean(SettingsKey.reboot_after_flashing))
		{
			// DTR is held only when entering Program mode, so the node resets into its bootloader;
			// for Normal it stays low and the node resets into its application. DTR is released
			// 100 ms after the reset pulse ends.
			port.setDTR(newMode == ComPortMode.Program);
			reset();
			Tools.sleep(100);
			port.setDTR(false);
		}
		synchronized (inputLock)
		{
			mode = newMode;
			if (newMode == ComPortMode.Program)
			{
				// The rate changes only after the reset, and bytes already waiting from the
				// application are skipped, so the first byte a request reads comes from the
				// bootloader.
				setBaudrate(s.getInt(SettingsKey.flash_baudrate));
				input.skip(input.available());
			}
		}
	}

	/** Sends one bootloader request (type and data) and gives the data of its answer. */
	private byte[] request(byte... command) throws IOException
	{
		// Example: request(FLASH_ID) sends 3 bytes, namely 2 (counting the type and the xor),
		// 0x25, and the xor of those two bytes.
		byte[] message = new byte[command.length + 2];
		message[0] = (byte) (command.length + 1);
		System.arraycopy(command, 0, message, 1, command.length);
		message[message.length - 1] = PacketBytes.checksum(message, 0, message.length - 1);
		output.write(message);
		output.flush();
		byte[] length = read(1);
		byte[] answer = read(length[0] & 0xFF);
		// The xor over the whole answer, including its own xor byte, combined with the length byte
		// is zero only for an intact message. A short answer (a length byte of 0 gives an empty
		// one), a wrong answer type or a nonzero status all end the job with an IOException.
		if (answer.length < 3 || (PacketBytes.checksum(answer, 0, answer.length) ^ length[0]) != 0
				|| answer[0] != command[0] + 1 || answer[1] != 0)
			throw new IOException("Bootloader request " + Tools.toHexString(command[0]) + " failed: "
					+ Tools.toHexString(answer));
		// The data drops type, status and xor: a FLASH_ID answer of 5 bytes yields 2 data bytes,
		// the manufacturer and the device.
		byte[] data = new byte[answer.length - 3];
		System.arraycopy(answer, 2, data, 0, data.length);
		return data;
	}

	private byte[] read(int n) throws IOException
	{
		byte[] buf = new byte[n];
		// One deadline covers the whole call rather than each byte, and only available bytes are
		// read, so read never blocks past it.
		TimeDiff timeout = new TimeDiff(Settings.instance().getInt(SettingsKey.receive_timeout));
		for (int got = 0; got < n;)
		{
			if (input.available() > 0)
				got += input.read(buf, got, n - got);
			else if (timeout.isTimeout())
				throw new IOException("No answer from the node's bootloader on " + portName);
			else
				Tools.sleep(1);
		}
		return buf;
	}

	private byte[] readFlash(int address, int length) throws IOException
	{
		return request(PacketBytes.buildCommand(address, length));
	}

	private void writeFlash(int address, byte[] data) throws IOException
	{
		byte[] command = new byte[data.length + 5];
		command[0] = FLASH_PROGRAM;
		System.arraycopy(PacketBytes.toBytes(address), 0, command, 1, 4);
		System.arraycopy(data, 0, command, 5, data.length);
		request(command);
	}

	/** Finds the chip, selects its flash and lifts the flash's write protection. */
	private ChipType prepare() throws IOException
	{
		byte[] command = PacketBytes.buildCommand(CHIP_ID, 4);
		// The address-and-length layout from buildCommand is reused with its type byte replaced,
		// which makes it a 4-byte RAM read at CHIP_ID.
		command[0] = RAM_READ;
		// ByteBuffer reads big-endian by default, as the id word needs. Example: 0x10002000 has
		// family 2 and revision 1, so JN513XR1; 0x00002000 is JN513X; any word with bits 12-15
		// clear is JN5121.
		int id = ByteBuffer.wrap(request(command)).getInt();
		ChipType chip = ChipType.Unknown;
		if ((id & 0xF000) == 0)
			chip = ChipType.JN5121;
		else if ((id & 0xF000) == 0x2000)
			chip = (id >>> 28) == 1 ? ChipType.JN513XR1 : ChipType.JN513X;
		byte[] flashId = request(FLASH_ID);
		FlashType flash = FlashType.Unknown;
		// Manufacturer byte high, device byte low: the bytes 0xBF and 0x49 give 0xBF49, the
		// SST25VF010A; any other pair leaves Unknown.
		switch ((flashId[0] & 0xFF) << 8 | (flashId[1] & 0xFF))
		{
			case 0x1010: flash = FlashType.STM25P10A; break;
			case 0xBF49: flash = FlashType.SST25VF010A; break;
			case 0x1F60: flash = FlashType.Atmel25F512; break;
		}
		log.debug("Chip id " + Tools.toHexString(id) + ": " + chip + ", flash " + flash);
		// Checked before any write, so an unknown part is never selected, unprotected or erased.
		if (chip == ChipType.Unknown || flash == FlashType.Unknown)
			throw new IOException("Unknown chip " + Tools.toHexString(id) + " or flash " + Tools.toHexString(flashId));
		// The flash must be selected and its protection lifted before erase or program requests
		// succeed, which is why every job calls prepare first.
		request(new byte[] { SELECT_FLASH, flash.getJennicId(), 0, 0, 0, 0 });
		request(WRITE_SR, (byte) 0);
		return chip;
	}

	/** A bootloader job: programming the image, reading or writing the MAC address. */
	private class BootloaderTask extends OperationThread
	{
		private Operation operation;
		private BinaryImage image;
		private MacAddress address;

		BootloaderTask(Operation operation, BinaryImage image, MacAddress address)
		{
			super(JennicConnection.this);
			this.operation = operation;
			this.image = image;
			this.address = address;
		}

		public Operation getOperation()
		{
			return operation;
		}

		/** Reports the progress; ends the job when it was cancelled. */
		private void step(float progress) throws Exception
		{
			// Cancellation is seen only here, between requests, so a request that has started
			// always completes.
			if (isStopRequested()) throw new Exception(operation + " cancelled");
			operationProgress(operation, progress);
		}

		public void run()
		{
			Object result;
			try
			{
				step(0);
				// The image is checked before the mode switch, so a bad image fails before
				// anything reaches the bootloader.
				if (image != null) image.check();
				setMode(ComPortMode.Program);
				// Any operation other than PROGRAM and READ_MAC runs writeMac.
				result = operation == Operation.PROGRAM ? program() : operation == Operation.READ_MAC ? readMac() : writeMac();
			}
			catch (Exception e)
			{
				log.warn(operation + " failed: " + e);
				result = e;
			}
			try
			{
				// Runs after success and failure alike, so the reader thread always gets the input
				// back.
				setMode(ComPortMode.Normal);
			}
			catch (Exception e)
			{
				log.warn("Unable to leave programming mode: " + e, e);
			}
			finish(result);
		}

		/** Writes the image, with the node's own header (MAC) put back into it. */
		private BinaryImage program() throws Exception
		{
			ChipType chip = prepare();
			// The header region is read from the node before erasing and put into the image, so
			// the node keeps its own header, MAC included.
			image.setHeader(chip, readFlash(ChipType.getHeaderStart(chip), ChipType.getHeaderLength(chip)));
			for (SectorIndex sector : SectorIndex.values())
			{
				// All sectors are erased before any block is written, and erasing takes 0 to 5% of
				// the progress: with four sectors the steps are 1.25, 2.5, 3.75 and 5%.
				request(SECTOR_ERASE, (byte) sector.ordinal());
				step(0.05f * (sector.ordinal() + 1) / SectorIndex.values().length);
			}
			int blocks = image.getBlockCount(BLOCK);
			for (int i = 0; i < blocks; i++)
			{
				// Block i goes to address i * 128, and writing takes the remaining 95%: with 256
				// blocks, block 0 ends at 0.05 + 0.95 / 256, about 5.37%.
				writeFlash(i * BLOCK, image.getBlock(i, BLOCK));
				step(0.05f + 0.95f * (i + 1) / blocks);
			}
			return image;
		}

		private MacAddress readMac() throws Exception
		{
			ChipType chip = prepare();
			step(0.5f);
			MacAddress mac = new MacAddress(readFlash(ChipType.getMacInFlashStart(chip), 8));
			step(1);
			return mac;
		}

		/** Rewrites the first sector with the new address in it. */
		private MacAddress writeMac() throws Exception
		{
			ChipType chip = prepare();
			// The whole first sector is copied to memory, because an erase clears 32 KB at once
			// while only 8 bytes change.
			byte[] sector = new byte[SECTOR_SIZE];
			int blocks = SECTOR_SIZE / BLOCK;
			for (int i = 0; i < blocks; i++)
			{
				System.arraycopy(readFlash(i * BLOCK, BLOCK), 0, sector, i * BLOCK, BLOCK);
				step(0.5f * (i + 1) / blocks);
			}
			// The MAC offset must leave room for 8 bytes inside the 32 KB copy, or arraycopy
			// throws here, before the erase.
			System.arraycopy(address.getMacBytes(), 0, sector, ChipType.getMacInFlashStart(chip), 8);
			request(SECTOR_ERASE, (byte) SectorIndex.FIRST.ordinal());
			for (int i = 0; i < blocks; i++)
			{
				byte[] block = new byte[BLOCK];
				System.arraycopy(sector, i * BLOCK, block, 0, BLOCK);
				writeFlash(i * BLOCK, block);
				step(0.5f + 0.5f * (i + 1) / blocks);
			}
			return address;
		}
	}

	public String toString()
	{
		return "JennicConnection(" + portName + ")";
	}
}
