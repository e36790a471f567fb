/*
 * Thread subclass whose run asks the owning poll task's plot window to redraw, reaching the window
 * through the owner's owner field.
 */
package ishell;

/**
 * Runs the plot window's redraw once (GuiPollTask queues it on the Display thread). Any failure
 * is dropped without logging.
 */
final class RefreshImageTask extends Thread {
	
	RefreshImageTask(GuiPollTask owner) {
		this.owner = owner;
	}
	
	private GuiPollTask owner;
	
	@Override
	public final void run() {
		try {
			owner.owner.refreshImage();
		} catch (Throwable e) {
			return;
		}
	}
}
