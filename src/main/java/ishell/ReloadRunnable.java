package ishell;

/**
 * Adapts the owner's refreshIfDue call to Runnable and holds no state of its own.
 */
final class ReloadRunnable implements Runnable {
	private TruckGui owner;
	
	ReloadRunnable(TruckGui owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.refreshIfDue();
	}
}
