package ishell.device.jennic;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import ishell.ShellException;
import ishell.device.Device;
import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Operation;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.Tools;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Category;

/**
 * A node on a serial port: packets are framed as in Device; the node's ROM bootloader serves the
 * flash and MAC operations.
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

	public JennicConnection(String portName) throws ShellException
	{
		this.portName = portName;
		try
		{
			CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(portName);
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
				if (input.available() > 0)
					processInput(input);
				else
					Tools.sleep(10);
			}
			catch (Throwable t)
			{
				if (connected) log.warn("Error while reading from " + portName + ": " + t, t);
				Tools.sleep(100);
			}
		}
	}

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
		return false;
	}

	public void triggerGetMacAddress()
	{
	}

	public void triggerSetMacAddress(MacAddress address)
	{
	}

	public String toString()
	{
		return "JennicConnection(" + portName + ")";
	}
}
