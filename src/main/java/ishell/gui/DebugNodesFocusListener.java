/*
 * Keeps the dialog's debugNodes value in step with its text field, copying only when focus leaves
 * the field, so between edits and focus loss the dialog still holds the earlier value; gaining
 * focus changes nothing.
 */
package ishell.gui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Stores the debug node list of the advanced options dialog when its field loses focus.
 */
final class DebugNodesFocusListener implements FocusListener {
	/** Advanced options dialog spawning the listener. */
	private PreferencesDialog owner;

	/** Constructor creating a DebugNodesFocusListener object - default. */
	DebugNodesFocusListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	/** Not needed — do nothing. */
	public final void focusGained(FocusEvent evt) {

	}

	/** Remove all spaces from the copy stored on focus loss. */
	public final void focusLost(FocusEvent evt) {
		// Only space characters are removed and the field text is left as typed. For example, "1,
		// 2" is stored as "1,2".
		String trimmed = owner.debugNodesText.getText().replaceAll(" ", "");
		owner.debugNodes = trimmed;
	}

}
