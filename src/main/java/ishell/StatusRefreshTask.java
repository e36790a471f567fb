/*
 * Lets the static status update be passed wherever a Runnable is needed, for one given TruckGui.
 */
package ishell;

/**
 * Runs TruckGui.updateStatus for the owner on the display thread and holds no state of its own.
 */
final class StatusRefreshTask implements Runnable {
	private TruckGui owner;
	
	StatusRefreshTask(TruckGui owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		TruckGui.updateStatus(owner);
	}
}
