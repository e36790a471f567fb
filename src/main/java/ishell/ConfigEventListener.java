package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ConfigEventListener implements Listener {
	private TruckGui owner;
	
	ConfigEventListener(TruckGui owner) {
		this.owner = owner;
	}
	
	/**
	 * On any event, passes the current text of both MAC fields to the plugin unchanged.
	 */
	public final void handleEvent(Event arg0) {
		owner.plugin.updateMacAddresses(
				owner.truckMacField.getText(),
				owner.lockMacField.getText());
	}
}
