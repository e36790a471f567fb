/*
 * Copies the socket port spinner's value into the dialog's socketPort field each time the spinner
 * loses focus; gaining focus does nothing, and the value is the spinner's integer selection as it
 * stands.
 */
package ishell.gui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Stores the socket port of the advanced options dialog when its spinner loses focus.
 */
final class SocketPortFocusListener implements FocusListener {
	/**
	 * Advanced options dialog spawning this listener.
	 */
	private PreferencesDialog owner;

	/**
	 * Method creating a SocketPortFocusListener object that takes as input the dialog.
	 */
	SocketPortFocusListener(PreferencesDialog owner) {
		// The dialog is held by reference, so each write lands in the dialog's own field.
		this.owner = owner;
	}

	/**
	 * Not needed, do nothing.
	 */
	public final void focusGained(FocusEvent evt) {

	}

	/**
	 * On focus loss, the number of the port as stored in the advanced properties option
	 * is updated.
	 */
	public final void focusLost(FocusEvent evt) {
		// The port is taken only on focus loss. A spinner change made without leaving it leaves
		// socketPort at its earlier value.
		owner.socketPort = owner.socketPortSpinner.getSelection();
	}
}
