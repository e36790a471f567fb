/*
 * Plugin for base and lock nodes on the serial radio link. Incoming debug messages are decoded by
 * byte-layout mappers and routed to one status panel per base/lock pair, while association
 * confirms update the single running association. A timer tick drives that association: it resends
 * the request to whichever side has not confirmed, ends it on completion or after the timeout, and
 * refreshes the GUI. seraerialInit must run first, because it builds the GUI and the four mappers
 * and starts the timer that the other methods rely on. The association field is the state shared
 * by the timer callback, the packet handler and startAssociation.
 */
package ishell;

import ishell.device.MacAddress;
import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.ByteArrayMapper;
import ishell.util.ByteArrayMapper.Type;
import ishell.util.Logging;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;
import ishell.util.Tools;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows base and lock debug status per base/lock pair and drives one truck/lock association at a
 * time. The timer ticks every 500 ms while idle and every 25 ms while an association runs.
 */
public final class TruckPlugin extends SerAerialPlugin implements TimerServiceSink
{
	// Debug stuff.
	private Category log = Logging.get(this);

	// GUI.
	Composite container = null;

	// Local helpers.
	private TimerService 	   timer 			= new TimerService(this);
	/**
	 * Layouts for the base debug (102), lock debug (101), association request (103) and confirm
	 * (104) messages; they are built in seraerialInit and are null until then.
	 */
	private ByteArrayMapper    baseMapper 	    = null;
	private ByteArrayMapper    lockMapper 	    = null;
	private ByteArrayMapper    associateMapper 	= null;
	private ByteArrayMapper    confirmMapper 	= null;

	// Status log
	TruckGui gui = null;

	// Local helpers.
	NodeState association = null;
	/**
	 * An association is abandoned once its own timer exceeds 20 * 1000 = 20000 ms.
	 */
	private int 		 timeoutMs = 20 * 1000;

	// Lock/base stuff.
	HashMap entries = new HashMap();

	/**
	 * This method is called by the timer service.
	 */
	@Override
	public final void timerServiceTimeout()
	{
		// A paused plugin skips both retries and the GUI refresh, but the association's own timer
		// keeps running, so a long pause can make it time out on the first tick after resuming.
		if (isPaused()) return;

		// All association work happens only while one is running.
		if (association != null)
		{
			if (association.isComplete())
			{
				log.info("OK, association of lock(" + association.getSecondAddress() + ") with truck(" + association.getFirstAddress() + ") done.");
				// syncExec blocks this timer thread until the message is appended on the display
				// thread, and it runs before endAssociation clears the field that the lambda
				// reads.
				container.getDisplay().syncExec(() -> gui.appendMessage("Association of lock(" + association.getSecondAddress() + ") with truck(" + association.getFirstAddress() + ") done"));
				endAssociation();
			}
			else
			{
				// Check for timeout.
				if (association.getTimer().ms() > timeoutMs)
				{
					// The log shows which sides had confirmed; for example lock(…,true) with
					// truck(…,false) means that only the lock answered.
					log.warn("Association failed due to a timeout, lock(" + association.getSecondAddress() + "," + association.isLockConfirmed() + ") with truck(" + association.getFirstAddress() + "," + association.isTruckConfirmed() + ") done.");
					container.getDisplay().syncExec(() -> gui.appendMessage("Association failed due to a timeout, lock(" + association.getSecondAddress() + "," + association.isLockConfirmed() + ") with truck(" + association.getFirstAddress() + "," + association.isTruckConfirmed() + ") done."));
					endAssociation();
				}

				// Keep trying.
				else
				{
					log.debug("Transmitting base and lock messages");
					// Each tick resends the request only to the side that has not confirmed yet. A
					// truck confirm marks the state stopped, a lock confirm marks it started.
					if (!association.isTruckConfirmed()) 	{ seraerialTransmit(association.getFirstPacket());  }
					if (!association.isLockConfirmed())	{ seraerialTransmit(association.getSecondPacket()); }
				}
			}
		}
		// Idle ticks refresh too, so the labels and button show the end of an association.
		gui.refreshIfDue();
	}

	/**
	 * Create the truck/lock association and start transmitting the
	 * association request to both nodes.
	 */
	public final void startAssociation(MacAddress truck, MacAddress lock)
	{
		// Needs seraerialInit to have run, since gui and associateMapper are created there.
		log.debug("Triggering association of truck(" + truck + ") with lock(" + lock + ")");
		gui.appendMessage("Triggering association of truck(" + truck + ") with lock(" + lock + ")");

		// A second request is logged and dropped while the first keeps running. The status log
		// already shows the trigger message at this point.
		if (association != null) { log.error("Already running an association. Can not start another one."); return; }

		try
		{
			// Both nodes get the same payload: type 103, then the lowest 16 address bits of the
			// truck and of the lock.
			associateMapper.set("type", 103);
			associateMapper.set("base_station", truck.getMacLowest16());
			associateMapper.set("lock", lock.getMacLowest16());

			association = new NodeState();
			// The truck is always the first address and the lock the second; the confirm handler
			// and the log messages depend on this order.
			association.setFirstAddress(truck);
			association.setSecondAddress(lock);
			// Packets are addressed by the lowest 16 bits only, so an address ending in 12 34 is
			// sent to 0x1234.
			association.getFirstPacket().setDest(truck.getMacLowest16());
			association.getFirstPacket().setContent(associateMapper.getArray());
			association.getSecondPacket().setDest(lock.getMacLowest16());
			association.getSecondPacket().setContent(associateMapper.getArray());

			// Switches from the 500 ms idle rate to the fast rate, first tick immediately, so
			// retries and the timeout check start at once.
			timer.start(0, 25);
		}
		catch (Exception e)
		{
			log.error("Unable to trigger association: " + e, e);
			// Clears any half-built state and restores the idle rate, so a new association can be
			// started.
			endAssociation();
		}

		// Reached on success and on failure, but not when an association was already running,
		// because that case returns early.
		gui.refreshIfDue();
	}

	/**
	 * Stop the association process. Clean up and set the timer back to
	 * its slow interval.
	 */
	private void endAssociation()
	{
		log.debug("Removing association task");
		// Clearing the field is what lets startAssociation accept a new request, and it makes
		// later confirms be ignored.
		association = null;
		// Restores the idle rate that seraerialInit starts with.
		timer.start(500, 500);
	}

	/**
	 * Find an existing tabular entry or create a new one
	 */
	private BaseStatusPanel findEntry(int base, int lock)
	{
		// Base messages key on (sender, partner) and lock messages on (partner, sender), so both
		// sides of one pair update the same panel.
		String key = "base: " + base + " / lock: " + lock;
		BaseStatusPanel panel;

		// For base 5 and lock 7 the key is "base: 5 / lock: 7", whether the message came from the
		// base or from the lock.
		log.debug("Looking for : " + key);

		// Each panel is made once per key; later messages for the same pair reuse it from entries.
		if ((panel = (BaseStatusPanel)entries.get(key)) == null)
		{
			// The panel is created on the SWT display thread and read back from entries after the
			// call returns. The task must therefore store it under this exact key, or null is
			// returned.
			container.getDisplay().syncExec(new CreateStatusPanelTask(this, key));
			panel = (BaseStatusPanel)entries.get(key);
		}

		return panel;
	}

	/**
	 * React to confirmation of a transmitted data message.
	 */
	@Override
	public final void seraerialHandleConfirm(SerAerialPacket pkt)
	{
		// Link-level confirms are only logged; association confirms arrive as type 104 packets in
		// seraerialHandlePacket.
		log.debug("Confirm received: " + pkt.getTries() + " tries, options: " + pkt.getOpts());
	}

	/**
	 * Processes a received packet.
	 */
	@Override
	public final void seraerialHandlePacket(SerAerialPacket pkt)
	{
		// Packets that arrive while paused are dropped rather than queued, confirms included, so a
		// paused plugin never completes an association.
		if (isPaused()) return;
		log.debug("Rx packet from " + pkt.getSrc());

		try
		{
			// The first content byte is the message type, masked to 0..255. Types 101, 102 and 104
			// are handled; others are ignored. Empty content throws and is logged by the catch
			// below.
			switch(pkt.getContent()[0] & 0xFF)
			{
				// Truck (Base) debug message.
				case 102:
				{
					// One mapper is reused for every base message, so its decoded values hold only
					// until the next base message.
					baseMapper.setArray(pkt.getContent());
					log.debug("Base debug message received from " + pkt.getSrc());
					// A base message names its lock in the partner field.
					findEntry(pkt.getSrc(), baseMapper.get("partner")).updateBase(pkt, baseMapper);
					break;
				}

				// Lock (node) debug message.
				case 101:
				{
					lockMapper.setArray(pkt.getContent());
					log.debug("Lock debug message received from " + pkt.getSrc());
					// A lock message names its base in the partner field, so the arguments are
					// reversed.
					findEntry(lockMapper.get("partner"), pkt.getSrc()).updateLock(pkt, lockMapper);
					break;
				}

				// Association confirm.
				case 104:
				{
					// Confirms that arrive with no association running are ignored.
					if (association == null) break;

					// Decodes with the confirm layout from seraerialInit: the type byte followed
					// by a Bool.
					confirmMapper.setArray(pkt.getContent());
					log.debug("Associate confirm message received from " + pkt.getSrc());
					// Any nonzero success value counts as a confirmation below.
					int success = confirmMapper.get("success");
					// For example, a confirm from source 0x1234 matches a truck whose address ends
					// in 12 34; the truck is checked before the lock.
					int source  = pkt.getSrc();

					if (association != null)
					{
						// The sender is matched by its lowest 16 address bits. A decline is only
						// logged, and that side keeps being retried until the timeout.
						if (association.getFirstAddress().getMacLowest16() == source)
						{
							if (success != 0) { log.info("Truck[" + Tools.toHexString(pkt.getSrc()) + "] confirmed association");	association.markTruckConfirmed(); }
							else 			  { log.error("Truck[" + Tools.toHexString(pkt.getSrc()) + "] declined association");}
						}
						else if (association.getSecondAddress().getMacLowest16() == source)
						{
							if (success != 0) { log.info("Lock[" + Tools.toHexString(pkt.getSrc()) + "] confirmed association");	association.markLockConfirmed(); }
							else 			  { log.error("Lock[" + Tools.toHexString(pkt.getSrc()) + "] declined association");}
						}
						else
						{
							log.warn("Received unexpected association message from " + Tools.toHexString(pkt.getSrc()));
						}

						// Completion is handled here at once rather than waiting for the next
						// timer tick.
						if (association.isComplete())
						{
							// Unlike the timer path, no message is appended to the status log
							// here; the refresh at the end still runs.
							log.info("Association ok. Done.");
							endAssociation();
						}
					}

					break;
				}
			}
		}
		catch (Exception e)
		{
			// Mapper and panel failures also end up here, so one bad packet does not stop later
			// packets or the refresh below.
			log.error("Unable to parse message: " + e, e);
		}

		gui.refreshIfDue();
	}

	/**
	 * Initialize the driver.
	 */
	@Override
	public final void seraerialInit()
	{
		log.debug("Init: " + getName());
		getTabItem(getName());
		// The container is requested with true, and it must exist before TruckGui is created
		// inside it.
		container = getTabContainer(true);
		container.setLayout(new FillLayout());
		// The GUI is built in the container set up just above, so these lines must stay in this
		// order.
		gui = new TruckGui(this);

		// Create mappers.
		baseMapper 	    = new ByteArrayMapper();
		lockMapper 	    = new ByteArrayMapper();
		associateMapper = new ByteArrayMapper();
		confirmMapper   = new ByteArrayMapper();

		// A mapping failure is only logged; the timer below still starts.
		try
		{
			// Setup protocol mappings.
			ByteArrayMapper type = new ByteArrayMapper();
			// Every message starts with this shared Uint8 type field, which is the byte the packet
			// switch reads.
			type.addMapping(Type.Uint8, "type");

			// Fields follow the shared type field in the order they are added: supply_voltage,
			// partner, two Bool flags, then two Uint16 values.
			baseMapper.addMapping(type);
			baseMapper.addMapping(Type.Uint16, "supply_voltage");
			baseMapper.addMapping(Type.Uint16, "partner");
			baseMapper.addMapping(Type.Bool, "IO_0");
			baseMapper.addMapping(Type.Bool, "IO_1");
			baseMapper.addMapping(Type.Uint16, "trailer_millivolt");
			baseMapper.addMapping(Type.Uint16, "trailer_treshold");
			// Each mapper is set up once, after all of its fields have been added.
			baseMapper.setup();

			lockMapper.addMapping(type);
			lockMapper.addMapping(Type.Uint16, "supply_voltage");
			lockMapper.addMapping(Type.Uint16, "partner");
			lockMapper.addMapping(Type.Bool, "lock_state");
			lockMapper.setup();

			associateMapper.addMapping(type);
			associateMapper.addMapping(Type.Uint16, "base_station");
			associateMapper.addMapping(Type.Uint16, "lock");
			associateMapper.setup();

			// A confirm holds only the type and a Bool success flag, which the packet handler
			// reads as an int.
			confirmMapper.addMapping(type);
			confirmMapper.addMapping(Type.Bool, "success");
			confirmMapper.setup();

			// Debug.
			log.debug("baseDebugMsg: " + baseMapper.toDebugString());
			log.debug("lockDebugMsg: " + lockMapper.toDebugString());
			log.debug("associateMsg: " + associateMapper.toDebugString());
			log.debug("associateConfirmMsg: " + confirmMapper.toDebugString());
		}
		catch (Exception e)
		{
			log.error("Unable to create network message mapping: " + e, e);
		}

		// Everything has been setup, start the timer.
		timer.start(500, 500);
		gui.refreshIfDue();
	}

	/**
	 * Uninitialize the driver
	 */
	@Override
	public final void seraerialShutdown()
	{
		log.debug("Shutdown: " + getName());
		// Stops the ticks so nothing is retransmitted after shutdown.
		timer.stop();
	}

	/**
	 * Returns a description of the plugin.
	 */
	@Override
	public final String getDescription()
	{
		return "Tradav application for monitoring the security of a truck";
	}

	/**
	 * Returns the name of the plugin.
	 */
	@Override
	public final String getName()
	{
		return "Tradav Truck";
	}
}
