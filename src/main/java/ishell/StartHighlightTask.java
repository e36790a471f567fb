/*
 * Runnable that turns on the highlight of the given PIR visualizer plugin when it runs.
 */
package ishell;

final class StartHighlightTask implements Runnable {

	private PirVisualizerPlugin target;

	StartHighlightTask(PirVisualizerPlugin target) {
		this.target = target;
	}

	@Override
	public final void run() {
		// Like TimeBaseHighlightTask, only switches the highlight on, never off.
		target.setHighlighted(true);
	}

}
