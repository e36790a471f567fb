package ishell.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the close button of the advanced options dialog.
 */
final class CloseWindowListener extends SelectionAdapter {
	/** Advanced options dialog. */
	private PreferencesDialog owner;
	
	/** Constructor creating a CloseWindowListener object default constructor. */
	CloseWindowListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	/** On widget selected, release resources and proceed with closing the dialog. */
	public final void widgetSelected(SelectionEvent evt) {
		// Resources are released before closing. The dialog that is closed is the static instance,
		// not the owner passed in.
		PreferencesDialog.setCancelReturnCode(owner);
		PreferencesDialog.instance.close();
	}
}
