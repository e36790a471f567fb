package ishell;

import ishell.device.MacAddress;
import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.TimeDiff;

/**
 * Tracks the association of a truck (the first address) with a lock (the second address). It is
 * complete only after both markLockConfirmed and markTruckConfirmed, and neither flag is ever reset here.
 */
public final class NodeState {

	private MacAddress firstAddress = null;

	private MacAddress secondAddress = null;

	private TimeDiff timer = new TimeDiff();

	private boolean truckConfirmed = false;

	private boolean lockConfirmed = false;

	/**
	 * Both packets are created up front, so their getters never return null.
	 */
	private SerAerialPacket firstPacket = new SerAerialPacket();

	private SerAerialPacket secondPacket = new SerAerialPacket();

	public final boolean isComplete() {

		return lockConfirmed && truckConfirmed;

	}

	public final MacAddress getSecondAddress() {
		return secondAddress;
	}

	public final void setSecondAddress(MacAddress secondAddress) {
		this.secondAddress = secondAddress;
	}

	public final boolean isLockConfirmed() {
		return lockConfirmed;
	}

	public final void markLockConfirmed() {
		this.lockConfirmed = true;
	}

	public final TimeDiff getTimer() {
		return timer;
	}

	public final MacAddress getFirstAddress() {
		return firstAddress;
	}

	public final void setFirstAddress(MacAddress firstAddress) {
		this.firstAddress = firstAddress;
	}

	public final boolean isTruckConfirmed() {
		return truckConfirmed;
	}

	public final void markTruckConfirmed() {
		this.truckConfirmed = true;
	}

	public final SerAerialPacket getFirstPacket() {
		return firstPacket;
	}

	public final SerAerialPacket getSecondPacket() {
		return secondPacket;
	}
}
