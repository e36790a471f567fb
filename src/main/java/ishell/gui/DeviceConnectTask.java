/*
 * Opens a new SocketConnection to the iSense device and logs any connect, host lookup or other I/O
 * failure as fatal instead of passing it on.
 */
package ishell.gui;

import ishell.SocketConnection;
import ishell.device.iSenseDevice;
import ishell.util.Logging;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.log4j.Category;

public class DeviceConnectTask implements Runnable {

	private static Category logger = Logging.get(DeviceConnectTask.class);

	public void run() {
		try {
			SocketConnection connection=SocketConnection.create();
			// Registered before connect(), so the device holds this connection even when
			// connecting throws.
			iSenseDevice.setISenseDevice(connection);
			connection.connect();
		} catch (ConnectException e) {
			logger.fatal("Error on new iSense device connection :" + e, e);
		} catch (UnknownHostException e) {
			logger.fatal("Error on new iSense device connection :" + e, e);
		} catch (IOException e) {
			logger.fatal("Error on new iSense device connection :" + e, e);
		}
	}

}
