/*
 * Copies the devices of every checked table row into a set supplied by the caller, who reads it
 * after this runs.
 */
package ishell.plugins.seraerial.otap;

import java.util.Set;

import org.eclipse.swt.widgets.TableItem;

final class CollectCheckedDevices implements Runnable {

	private Set devices;

	private OtapConfigDialog view;

	CollectCheckedDevices(final OtapConfigDialog view, final Set devices) {
		this.view = view;
		this.devices = devices;
	}

	public void run() {
		TableItem[] ti = this.view.deviceTable.getTable().getItems();
		for (TableItem item : ti) {
			// Checked rows with no device attached are skipped; since Device equality is by id,
			// the set holds each id once.
			if (!item.getChecked() || item.getData("device") == null) {
				continue;
			}

			this.devices.add((Device) item.getData("device"));
		}
	}
}
