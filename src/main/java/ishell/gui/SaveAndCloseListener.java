/*
 * Handles OK with three static calls in this order: set the return code, save, close. The close
 * goes through PreferencesDialog.instance, not owner, so both must be the open dialog.
 */
package ishell.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the OK button of the advanced options dialog that saves the settings before closing.
 */
final class SaveAndCloseListener extends SelectionAdapter {
	private PreferencesDialog owner;
	
	SaveAndCloseListener(PreferencesDialog owner) {
		this.owner = owner;
	}
	
	public final void widgetSelected(SelectionEvent evt) {
		// The OK return code is set and the settings are saved before the dialog closes.
		PreferencesDialog.setOkReturnCode(owner);
		PreferencesDialog.saveSettings(owner);
		PreferencesDialog.instance.close();
	}
}
