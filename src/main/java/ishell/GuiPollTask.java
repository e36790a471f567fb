/*
 * Timer task whose every tick posts a RefreshImageTask to the plot window's Display.
 */
package ishell;

import java.util.TimerTask;

/** Timer tick of a plot window: queues a redraw on the window's Display thread. */
final class GuiPollTask extends TimerTask {

	PlotWindowThread owner;

	GuiPollTask(PlotWindowThread owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// asyncExec returns at once, so the timer thread never waits for a repaint to finish.
		owner.display.asyncExec(new RefreshImageTask(this));
	}
}
