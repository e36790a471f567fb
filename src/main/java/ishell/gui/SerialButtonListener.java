/*
 * Puts the dialog into serial mode on selection, in the order serialMode flag, connection type,
 * then port list refresh; a default-selection event does nothing.
 */
package ishell.gui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/** Listener for when the user has chosen serial cable connection. */
final class SerialButtonListener implements SelectionListener {

	private PreferencesDialog owner;

	SerialButtonListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	public final void widgetDefaultSelected(SelectionEvent evt) {

	}

	public final void widgetSelected(SelectionEvent evt) {
		owner.serialMode = true;
		owner.setConnectionType(true);
		// The port list is refreshed only when switching to serial, after the connection type is
		// applied.
		owner.updatePortList();
	}
}
