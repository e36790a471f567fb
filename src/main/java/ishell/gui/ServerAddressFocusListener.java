/*
 * Copies the server address text into the dialog's serverAddress field each time the field loses
 * focus; gaining focus does nothing, and the text is stored exactly as typed, spaces and empty
 * input included.
 */
package ishell.gui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Stores the server address of the advanced options dialog when its field loses focus.
 */
final class ServerAddressFocusListener implements FocusListener {
	/**
	 * Advanced options dialog owning the server address field.
	 */
	private PreferencesDialog owner;
	
	/**
	 * Constructor creating a ServerAddressFocusListener object given as input the dialog.
	 */
	ServerAddressFocusListener(PreferencesDialog owner) {
		// The dialog is held by reference, so each write lands in the dialog's own field.
		this.owner = owner;
	}
	
	/**
	 * Currently not implemented.
	 */
	public final void focusGained(FocusEvent evt) {

	}

	/**
	 * On focus loss, the entered server address is stored in the dialog.
	 */
	public final void focusLost(FocusEvent evt) {
		// The address is copied only on focus loss. Text typed without leaving the field leaves
		// the stored value unchanged.
		owner.serverAddress = owner.serverAddressText.getText();
	}
}
