/*
 * SWT listener for the Associate button. Each time it fires, it reads both MAC fields and passes
 * them, truck first, to the plugin's startAssociation, the same call that AssociateAction makes.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class AssociateListener implements Listener {
	private TruckGui owner;
	
	AssociateListener(TruckGui owner) {
		this.owner = owner;
	}
	
	/**
	 * On any event, starts the association of the MAC addresses in both fields.
	 */
	public final void handleEvent(Event event) {
		owner.plugin.startAssociation(
				owner.truckMacField.readMacAddress(),
				owner.lockMacField.readMacAddress());
	}
}
