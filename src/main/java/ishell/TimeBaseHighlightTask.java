/*
 * Runnable that turns on the highlight of the given PIR visualizer plugin, doing exactly what
 * StartHighlightTask does.
 */
package ishell;

final class TimeBaseHighlightTask implements Runnable {

	private PirVisualizerPlugin target;

	TimeBaseHighlightTask(PirVisualizerPlugin target) {
		this.target = target;
	}

	@Override
	public final void run() {
		// Only switches the highlight on; nothing here ever clears it.
		target.setHighlighted(true);
	}

}
