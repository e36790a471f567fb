package ishell;

import ishell.device.MacAddress;
import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.TimeDiff;

/**
 * Tracks a measurement between two addresses. It is complete only after both markStarted and
 * markStopped, and neither flag is ever reset here.
 */
public final class NodeState {

	private MacAddress firstAddress = null;

	private MacAddress secondAddress = null;

	private TimeDiff timer = new TimeDiff();

	private boolean stopped = false;

	private boolean started = false;

	/**
	 * Both packets are created up front, so their getters never return null.
	 */
	private SerAerialPacket firstPacket = new SerAerialPacket();

	private SerAerialPacket secondPacket = new SerAerialPacket();

	public final boolean isComplete() {

		return started && stopped;

	}

	public final MacAddress getSecondAddress() {
		return secondAddress;
	}

	public final void setSecondAddress(MacAddress secondAddress) {
		this.secondAddress = secondAddress;
	}

	public final boolean isStarted() {
		return started;
	}

	public final void markStarted() {
		this.started = true;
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

	public final boolean isStopped() {
		return stopped;
	}

	public final void markStopped() {
		this.stopped = true;
	}

	public final SerAerialPacket getFirstPacket() {
		return firstPacket;
	}

	public final SerAerialPacket getSecondPacket() {
		return secondPacket;
	}
}
