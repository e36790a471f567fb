package ishell;

final class PlotRedrawTaskAlt implements Runnable {

	private PirVisualizerPlugin target;

	PlotRedrawTaskAlt(PirVisualizerPlugin target) {
		this.target = target;
	}

	@Override
	public final void run() {
		// Like PlotRedrawTask, only switches the highlight on, never off.
		target.setHighlighted(true);
	}

}
