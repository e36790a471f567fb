/*
 * Toolbar action with an icon, a text and a tooltip. On run it makes the same startAssociation
 * call as AssociateListener does for the button, with the truck MAC first and the lock MAC second.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * JFace action that starts the association of the two MAC fields, like the Associate button.
 */
final class AssociateAction extends Action
{
	private TruckGui gui;

	AssociateAction(TruckGui gui)
	{
		this.gui = gui;
		this.setImageDescriptor(IconTheme.lookupDescriptor("truck"));
		this.setText("Associate");
		this.setToolTipText("Associate truck and lock");
	}

	public final void run()
	{
		// Both fields are read when the action runs, so the addresses passed are the ones
		// currently entered.
		gui.plugin.startAssociation(gui.truckMacField.readMacAddress(), gui.lockMacField.readMacAddress());
	}
}
