/*
 * Device used when no connection exists: every method except disconnect and toString logs a
 * warning and does nothing else, status queries report not connected and Operation.NONE, and
 * trigger methods with a result return false.
 */
package ishell.device;

import ishell.device.jennic.BinaryImage;
import ishell.util.Logging;

import org.apache.log4j.Category;

public class NullDevice extends Device
{
	private static Category logger = Logging.get(NullDevice.class);
	public NullDevice()
	{
		// Nothing to do here, it's a null object
	}
	
	public final Operation getOperation()
	{
		logger.warn("No device connection available (Ignoring action)");
		return Operation.NONE;
	}
	
	/**
	 * Even this status check logs a warning, so each poll adds a log entry.
	 */
	public final boolean isConnected()
	{
		logger.warn("No device connection available (Ignoring action)");
		return false;
	}
	
	public void send(MessagePacket message)
	{
		logger.warn("No device connection available (Ignoring action)");
	}
	
	public final void disconnect()
	{
		// Ignore this call, we are not connected anyway...
	}
	
	public void triggerGetMacAddress()
	{
		logger.warn("No device connection available (Ignoring action)");
	}
	
	public boolean triggerProgram(BinaryImage image)
	{
		logger.warn("No device connection available (Ignoring action)");
		return false;
	}
        
        public boolean triggerReboot()
        {
                logger.warn("No device connection available (Ignoring action)");
                return false;
        }
	
	public void triggerSetMacAddress(MacAddress address)
	{
		logger.warn("No device connection available (Ignoring action)");
	}

	public String toString()
	{
		return "NullDevice";
	}
}
