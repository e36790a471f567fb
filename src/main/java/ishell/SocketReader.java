/*
 * Polls the connection's input, and while bytes are available calls readAvailable on the
 * connection to process them, pausing with Tools.sleep(50) between rounds. It loops until this
 * thread object is interrupted or the connection reports it is no longer connected; an IOException
 * is logged and polling continues.
 */
package ishell;

import ishell.util.Logging;
import ishell.util.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Category;

public class SocketReader extends Thread implements Runnable {

	private static Category log = Logging.get(SocketReader.class);

	private SocketConnection connection = null;
	private InputStream input = null;

	public SocketReader(SocketConnection connection, InputStream input) {
		this.input = input;
		this.connection = connection;
	}

	@Override
	public void run() {
		log.debug("Running new DataAvailableCallback thread");

		while (!this.isInterrupted() && this.connection.isConnected()) {
			try {
				while (this.input.available() > 0) {
					this.connection.readAvailable();
				}

				Tools.sleep(50);
			} catch (IOException e) {
				log.fatal("Error while receiving data: " + e, e);
			}
		}
		log.debug("Exiting DataAvailableCallback");
	}
}
