/*
 * Puts packets from several plugins through one queue and one daemon thread. enqueue marks the
 * plugin as awaiting a confirm and queues the plugin and packet as a pair; run sends each pair in
 * turn, records its plugin as current, then waits on this object until notifyConfirmReceived
 * clears current or the wait runs out. current and lastConfirmId are guarded by this object's
 * monitor, confirmPending by each plugin's own.
 */
package ishell.plugins.seraerial;

import ishell.device.MessagePacket;
import ishell.device.iSenseDevice;
import ishell.util.Logging;
import ishell.util.TimeDiff;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Category;

/**
 * Sends the SerAerial packets of all plugins one at a time as type-2 packets; the next one goes
 * out when the confirm of the last one came, or after 1.2 s.
 */
class DispatcherThread extends Thread
{
	private static Category logger = Logging.get(DispatcherThread.class);

	private LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	private SerAerialPlugin current;
	/**
	 * Starts at -1, so the first confirm is taken unless its id is -1.
	 */
	private long lastConfirmId = -1;

	DispatcherThread()
	{
		super("SerAerial dispatcher");
		setDaemon(true);
	}

	boolean enqueue(SerAerialPlugin plugin, SerAerialPacket packet)
	{
		synchronized (plugin)
		{
			plugin.confirmPending = true;
		}
		// The queue is unbounded, so offer does not fail for lack of room.
		return queue.offer(new Object[] { plugin, packet });
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Object[] job = queue.take();
				SerAerialPlugin plugin = (SerAerialPlugin) job[0];
				synchronized (this)
				{
					current = plugin;
				}
				iSenseDevice.getISenseDevice().send(new MessagePacket(2, ((SerAerialPacket) job[1]).encode()));
				// Waits for this packet's confirm, not on confirmPending: the plugin's next
				// enqueue sets that again at once.
				TimeDiff timeout = new TimeDiff(1200L);
				synchronized (this)
				{
					// wait(100) wakes at least every 100 ms to recheck the deadline, so the 1.2 s
					// limit holds even when no notify comes.
					while (current != null && timeout.noTimeout())
						wait(100L);
					// Cleared after a timeout too, so a confirm that comes late finds no plugin
					// and is dropped.
					current = null;
				}
			}
			catch (Throwable t)
			{
				logger.error("Error while dispatching: " + t, t);
			}
		}
	}

	/** Every active SerAerial plugin passes the same confirm: only the first one counts. */
	void notifyConfirmReceived(SerAerialPacket packet, long packetId)
	{
		SerAerialPlugin plugin;
		synchronized (this)
		{
			if (packetId == lastConfirmId) return;
			lastConfirmId = packetId;
			plugin = current;
			current = null;
			notifyAll();
		}
		if (plugin == null)
		{
			logger.debug("Confirm without a pending packet dropped");
			return;
		}
		plugin.seraerialHandleConfirm(packet);
		synchronized (plugin)
		{
			plugin.confirmPending = false;
			plugin.notifyAll();
		}
	}
}
