/*
 * Loop body for a thread. While the connection reports itself connected, it writes a fixed
 * heartbeat frame, checks whether resetTimeout has been called within the last five seconds, and
 * sleeps one second. resetTimeout and isTimeout are synchronized on this object, so a touch from
 * any thread and the loop's check do not interleave.
 */
package ishell;

import ishell.util.Logging;
import ishell.util.TimeDiff;
import ishell.util.Tools;

import org.apache.log4j.Category;

/**
 * Sends a heartbeat frame (opcode 1) to the gateway every second while the connection stands, and
 * reports a timeout to the connection when the gateway sent none for five seconds.
 */
public class HeartbeatSender implements Runnable
{
	private static Category log = Logging.get(HeartbeatSender.class);

	private static final byte[] HEARTBEAT = { 16, 2, 1, 16, 3 };

	private SocketConnection connection;
	/**
	 * Five-second window, measured from the last touch.
	 */
	private TimeDiff lastHeartbeat = new TimeDiff(5000L);

	public HeartbeatSender(SocketConnection connection)
	{
		this.connection = connection;
	}

	public synchronized void resetTimeout()
	{
		lastHeartbeat.touch();
	}

	private synchronized boolean isTimeout()
	{
		return lastHeartbeat.isTimeout();
	}

	public void run()
	{
		// Checked before each send. When the connection is no longer connected, the loop stops
		// without reporting a timeout.
		while (connection.isConnected())
		{
			try
			{
				connection.writeBytes(HEARTBEAT);
			}
			catch (Exception e)
			{
				// A failed write is only logged. The loop goes on, and the timeout check below
				// still runs.
				log.warn("Unable to send heartbeat: " + e);
			}
			if (isTimeout())
			{
				// Reported once, after which the thread ends; nothing here restarts it.
				connection.onHeartbeatTimeout();
				return;
			}
			Tools.sleep(1000);
		}
	}
}
