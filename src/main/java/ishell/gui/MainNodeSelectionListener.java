/*
 * Copies the main node spinner's value into the dialog's mainNode field on every selection event,
 * so the field follows the spinner while the dialog is open; a default-selection event leaves it
 * untouched.
 */
package ishell.gui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Stores the selected main node of the advanced options dialog.
 */
final class MainNodeSelectionListener implements SelectionListener {
	/** Advanced options dialog spawning the listener. */
	private PreferencesDialog owner;

	/** Constructor creating a MainNodeSelectionListener object - default. */
	MainNodeSelectionListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	/** Not needed — do nothing. */
	public final void widgetDefaultSelected(SelectionEvent e) {

	}

	/** On selection, the field signalling the main node takes its value to the field in the advanced dialog. */
	public final void widgetSelected(SelectionEvent arg0) {
		// The spinner value is kept in the dialog; saveSettings hands it to the node list on OK.
		owner.mainNode = owner.mainNodeSpinner.getSelection();
	}

}
