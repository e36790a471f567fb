/*
 * Menu listener that calls the window's curves exportData with its shell and false, the flag that
 * SaveViewListener sets to true.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** File / Save all data of a plot window: exports the device's raw log. */
final class SaveAllDataListener implements Listener {

	private PlotWindowThread owner;

	SaveAllDataListener(PlotWindowThread owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event event) {
		owner.curves.exportData(owner.shell, false);
	}
}
