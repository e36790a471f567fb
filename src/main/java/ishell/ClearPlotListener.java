/*
 * Menu listener that clears a plot window's data through the owner of its curves.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Edit / Clear of a plot window: clears the curves and the csv-file. */
final class ClearPlotListener implements Listener {

	private PlotWindowThread owner;

	ClearPlotListener(PlotWindowThread owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event event) {
		// The window's curves are passed back to their own owner, which performs the reset. The
		// event itself is not read.
		owner.curves.getOwner().resetDevice(owner.curves);
	}
}
