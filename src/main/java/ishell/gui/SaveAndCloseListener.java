package ishell.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the close button of the advanced options dialog that resets and saves the state before closing.
 */
final class SaveAndCloseListener extends SelectionAdapter {
	private PreferencesDialog owner;
	
	SaveAndCloseListener(PreferencesDialog owner) {
		this.owner = owner;
	}
	
	public final void widgetSelected(SelectionEvent evt) {
		// Reset runs before save, so the reset values are what gets stored before the dialog
		// closes.
		PreferencesDialog.setOkReturnCode(owner);
		PreferencesDialog.saveSettings(owner);
		PreferencesDialog.instance.close();
	}
}
