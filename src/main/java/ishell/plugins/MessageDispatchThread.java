/*
 * Thread subclass whose empty run method returns immediately when started.
 */
package ishell.plugins;

import ishell.util.Logging;

class MessageDispatchThread extends Thread {
	static {
		Logging.get(MessageDispatchThread.class);
	}

	public void run() {

	}
}
