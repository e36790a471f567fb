package ishell;

/**
 * Runs the owner's update once, off the calling thread. Any failure ends the thread without
 * logging.
 */
final class BackgroundTask extends Thread {
	
	BackgroundTask(GuiPollTask owner) {
		this.owner = owner;
	}
	
	private GuiPollTask owner;
	
	@Override
	public final void run() {
		try {
			owner.owner.update();
		} catch (Throwable e) {
			return;
		}
	}
}
