/*
 * Holds the state of one target device as shown in the table: its id, a heartbeat timer, a
 * presence flag, status text and a progress fraction, with ordering and equality taken from the id
 * alone.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.Logging;
import ishell.util.TimeDiff;

/**
 * A device is identified only by id: equals, hashCode and compareTo ignore heartbeat, presence,
 * status and progress.
 */
public class Device implements Comparable {

	static {
		Logging.get(Device.class);
	}

	private long id;

	private TimeDiff heartbeat = new TimeDiff();

	private boolean present = false;

	private String status = null;

	private double progress = 0.0;

	public Device() {
		new TimeDiff();
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		// The lqi value is always printed as 0.
		s.append("id: ").append(this.id).append(", lqi: ").append(0)
		.append(", last heartbeat ");
		s.append(this.heartbeat.ms()).append("ms ago");
		return s.toString();
	}

	private int compareById(Device c) {
		if (c == null)
			return 1;
		if (c == this)
			return 0;

		if (this.id == c.id)
			return 0;

		// A positive difference means this id is larger, so this device sorts after c; a null
		// argument also yields 1.
		if (this.id - c.id > 0) {
			return 1;
		} else
			return -1;
	}

	public boolean equals(Object obj) {
		if ((obj instanceof Device) == false)
			return false;

		Device other = (Device) obj;

		if (compareById(other) == 0)
			return true;
		else
			return false;

	}

	/**
	 * Hashes the id alone so that it agrees with equals.
	 */
	public int hashCode() {
		return Long.hashCode(this.id);
	}

	public final long getId() {
		return this.id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the timer object itself, so changes made through it apply to this device.
	 */
	public final TimeDiff getHeartbeat() {
		return this.heartbeat;
	}

	public final boolean isPresent() {
		return this.present;
	}

	public final void setPresent(boolean present) {
		this.present = present;
	}

	public final String getStatus() {
		return this.status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final double getProgress() {
		return this.progress;
	}

	public final void setProgress(double p) {
		this.progress = p;
	}

	@Override
	public int compareTo(Object o) {
		return compareById((Device) o);
	}
}
