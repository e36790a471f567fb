/*
 * Same as SaveAllDataListener, except that it passes true to exportData, the flag for the view
 * only.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** File / Save view of a plot window: exports the data in view. */
final class SaveViewListener implements Listener {

	private PlotWindowThread owner;

	SaveViewListener(PlotWindowThread owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event event) {
		owner.curves.exportData(owner.shell, true);
	}
}
