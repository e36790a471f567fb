/*
 * Menu listener that copies the check item's selection state into the plot window's splitView
 * flag.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;

/** View / Show FFT of a plot window: splits the window so the curves take the upper half. */
final class ToggleListener implements Listener {

	private PlotWindowThread owner;

	ToggleListener(PlotWindowThread owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event event) {
		// The event's widget is cast to MenuItem, so this listener must only be attached to a menu
		// item.
		owner.splitView = ((MenuItem) event.widget).getSelection();
	}
}
