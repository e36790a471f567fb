/*
 * Switches the dialog to the TCP connection on selection by clearing serialMode and applying the
 * non-serial type; unlike the serial button, it leaves the port list alone.
 */
package ishell.gui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/** Listener for when the user has turned serial mode off. */
final class TcpButtonListener implements SelectionListener {

	private PreferencesDialog owner;

	TcpButtonListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	public final void widgetDefaultSelected(SelectionEvent evt) {

	}

	public final void widgetSelected(SelectionEvent evt) {
		// Clears the serial flag first, then passes the same value to setConnectionType.
		owner.serialMode = false;
		owner.setConnectionType(false);
	}
}
