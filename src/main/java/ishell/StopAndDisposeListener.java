/*
 * Menu listener that cancels the plot window's timer and then disposes its shell.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** File / Exit of a plot window: stops its redraw timer and closes the window. */
final class StopAndDisposeListener implements Listener {

	private PlotWindowThread owner;

	StopAndDisposeListener(PlotWindowThread owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event event) {
		// The timer is cancelled first, so no timer task runs against a window that has already
		// been disposed.
		owner.timer.cancel();
		owner.shell.dispose();
	}
}
