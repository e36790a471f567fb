package ishell;

final class PlotRedrawTask implements Runnable {

	private PirVisualizerPlugin target;

	PlotRedrawTask(PirVisualizerPlugin target) {
		this.target = target;
	}

	@Override
	public final void run() {
		// Only switches the highlight on; nothing here ever clears it.
		target.setHighlighted(true);
	}

}
