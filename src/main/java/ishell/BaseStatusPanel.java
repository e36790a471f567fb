/*
 * Holds the latest decoded status of a base station and of a lock as int fields, read from a
 * ByteArrayMapper by key name. Each update reads its fields, logs them with the packet source in
 * hex, then runs a BaseStatusUpdate or LockStatusUpdate synchronously on the UI thread of the
 * parent plugin's container, and then a NoopRunnable on this panel's display. Any exception in
 * these steps is logged as a warning and the remaining steps are skipped.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.ByteArrayMapper;
import ishell.util.Logging;
import ishell.util.TimeDiff;
import ishell.util.Tools;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Convenience class to show base information.
 */
public final class BaseStatusPanel extends Composite {
/**
 * One logger per panel instance, taken from this object.
 */
private Category log = Logging.get(this);

/**
 * Its container supplies the display that the status update runnables run on.
 */
TruckPlugin parent = null;

int baseSupplyVoltage = 0;
int partner = 0;
int io0 = 0;
int io1 = 0;
int trailerMillivolt = 0;
int trailerThreshold = 0;

int lockSupplyVoltage = 0;
int lockPartner = 0;
int lockState = 0;

/**
 * Create a panel showing base and lock status.
 * @param parent
 * @param parentElement
 */
public BaseStatusPanel(TruckPlugin parent, Composite parentElement) {
	super(parentElement, SWT.NONE);
	new TimeDiff(60000L);
	this.parent = parent;
}

/**
 * Trigger refresh.
 */
private void refreshDisplay() { getDisplay().syncExec(new NoopRunnable(this)); }

/**
 * Update the base component.
 * @param packet
 * @param mapper
 */
public final void updateBase(SerAerialPacket packet, ByteArrayMapper mapper) {
	try {
		// If a later key lookup throws, the fields already assigned keep their new values while
		// the rest keep the old ones, and no display update runs.
		baseSupplyVoltage = mapper.get("supply_voltage");
		partner = mapper.get("partner");
		io0 = mapper.get("IO_0");
		io1 = mapper.get("IO_1");
		trailerMillivolt = mapper.get("trailer_millivolt");
		// The key string must match the name the mapper holds exactly, spelling included.
		trailerThreshold = mapper.get("trailer_treshold");

		log.info("Base[" + Tools.toHexString(packet.getSrc()) + "]: " +
				baseSupplyVoltage + " supply voltage, " +
				Tools.toHexString(partner) + " lock, " +
				io0 + " io0, " +
				io1 + " io1, " +
				trailerMillivolt + " trailer mV, " +
				trailerThreshold + " treshold");

		// syncExec blocks the caller until the update has run on the UI thread, so the runnable
		// reads the field values just set.
		parent.container.getDisplay().syncExec(new BaseStatusUpdate(this, packet));

		refreshDisplay();
	} catch(Exception e) { log.warn("Unable to decode message: " + e, e); }
}

/**
 * Update the lock component.
 * @param packet
 * @param mapper
 */
public final void updateLock(SerAerialPacket packet, ByteArrayMapper mapper) {
	try {
		// The lock reuses the keys supply_voltage and partner but stores them in separate fields,
		// so base and lock values do not overwrite each other.
		lockSupplyVoltage = mapper.get("supply_voltage");
		lockPartner = mapper.get("partner");
		lockState = mapper.get("lock_state");

		log.info("Lock[" + Tools.toHexString(packet.getSrc()) + "]: " +
				lockSupplyVoltage + " supply voltage, " +
				Tools.toHexString(lockPartner) + " base station, " +
				lockState + " lock state");

		parent.container.getDisplay().syncExec(new LockStatusUpdate(this, packet));
		refreshDisplay();
	}
	catch(Exception e) { log.warn("Unable to decode message: " + e, e); }
}
}
