/*
 * Abstract device contract plus one shared current device. getISenseDevice returns it;
 * setISenseDevice replaces it, using a NullDevice when given null, then links the old device to
 * the new one with setNext and disconnects it.
 */
package ishell.device;

import ishell.device.jennic.BinaryImage;
import ishell.util.Logging;

import org.apache.log4j.Category;

public abstract class iSenseDevice {
	
	private static Category logger = Logging.get(iSenseDevice.class);
	
	/**
	 * Starts as a NullDevice and is only ever replaced by non-null values, so it is never null.
	 */
	private static Device device = new NullDevice();
	
	public abstract void send(MessagePacket p);
	public abstract boolean triggerProgram(BinaryImage source);
	public abstract void triggerSetMacAddress(MacAddress newAddress);
	public abstract void triggerGetMacAddress();
	public abstract boolean triggerReboot();
	public abstract void registerListener(iSenseDeviceListener l);
	public abstract void deregisterListener(iSenseDeviceListener l);
	public abstract void registerListener(iSenseDeviceListener l, int messageType);
	public abstract void deregisterListener(iSenseDeviceListener l, int messageType);
	public abstract void cancelOperation(Operation o);
	
	public static iSenseDevice getISenseDevice() {
	    return device;
	}

	public static void setISenseDevice(Device pDevice) {
	    
		Device newDevice = pDevice;
		
		// A null argument is not stored; it is replaced and logged as a warning.
		if(pDevice == null) {
		    	
		    	newDevice = new NullDevice();
		    
			logger.warn("Supplied device is null. Using Null device");
		} else {
		    	
		    	logger.debug("Setting device to " + pDevice);
		}
		
		// Hand over to the new device and disconnect the previous one
		if(device != null) {	
			device.setNext(newDevice);		
			device.disconnect();
		}
		
		device = newDevice;
	}

}
