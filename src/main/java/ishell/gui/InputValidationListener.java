package ishell.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.SWT;

/**
 * Validates the node list entered in the advanced options dialog.
 */
final class InputValidationListener implements ModifyListener {
	/**
	 * The dialog spawning this listener.
	 */
	private PreferencesDialog owner;
	
	/**
	 * Constructor for class InputValidationListener that takes as input the dialog.
	 */
	InputValidationListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	/**
	 * Verifies that the input data is a valid list of nodes and shows the formatted nodes.
	 * 
	 * <p>
	 * The colour of the input is also changed to reflect valid or invalid input string, and the dialog buttons are
	 * disabled while the input is invalid.
	 */
	public final void modifyText(ModifyEvent arg0) {
		// This runs on every text change. The label shows the formatted nodes in both branches.
		// While the input is invalid the field turns red and OK and Cancel stay disabled until it
		// validates again.
		if (!owner.nodeList.validate(owner.debugNodesText.getText())) {
			owner.debugNodesLabel.setText(owner.nodeList.getFormattedNodes());
			owner.debugNodesText.setBackground(owner.debugNodesText.getDisplay().getSystemColor(SWT.COLOR_RED));
			owner.okButton.setEnabled(false);
			owner.cancelButton.setEnabled(false);
		} else {
			owner.debugNodesLabel.setText(owner.nodeList.getFormattedNodes());
			// A white background restores the normal look after an invalid entry.
			owner.debugNodesText.setBackground(owner.debugNodesText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			owner.okButton.setEnabled(true);
			owner.cancelButton.setEnabled(true);
		}
	}
}
