package ishell.gui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class HexByteFieldListener implements Listener {
	private MacAddressEditor editor;

	HexByteFieldListener(MacAddressEditor editor) {
		this.editor = editor;
	}

	/**
	 * Called for SWT.Verify before the text changes, so getText() still holds the old content.
	 */
	public final void handleEvent(Event event) {
		String newStr = event.text;

		boolean isHex = newStr.matches("[0-9a-fA-F]*");
		if (!isHex) {
			editor.logger.debug("Input does not match [0-9a-fA-F]*");
			event.doit = false;
		}

		// An empty replacement is a deletion and never moves focus.
		if (event.doit && newStr.length() > 0) {
			// Stops before the last field, so filling that field never moves focus.
			for (int i = 0; i < editor.byteFields.length - 1; i++) {
				if (event.widget == editor.byteFields[i]) {
					// once the field is filled with hex digits, the focus
					// moves on to the next field, so that further text is
					// placed there
					if (       (editor.byteFields[i].getSelectionCount() == 1
							&& editor.byteFields[i].getText().length() == 2)
							|| (editor.byteFields[i].getText().length() == 1))
					{
						editor.byteFields[i+1].setFocus();
					}
				}
			}
		}
	}
}
