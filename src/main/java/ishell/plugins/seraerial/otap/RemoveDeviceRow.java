/*
 * Removes a device's table row together with the progress bar and editor that AddDeviceRow
 * attached, then lays out the dialog again.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

final class RemoveDeviceRow implements Runnable {

	private Device device;

	private OtapConfigDialog view;

	RemoveDeviceRow(final OtapConfigDialog view, final Device device) {
		this.view = view;
		this.device = device;
	}

	public void run() {
		TableItem ti;
		if ((ti = this.view.findRow(this.device)) == null) {

			OtapConfigDialog.log.debug("Unable to remove device: "
					+ this.device);
			return;
		}

		// The bar and editor belong to the table, not the item, so they must be disposed of
		// separately or they stay on screen.
		ProgressBar pb = (ProgressBar) ti.getData("progress");
		pb.dispose();
		TableEditor te = (TableEditor) ti.getData("editor");
		te.dispose();
		ti.dispose();

		this.view.layoutDialog();
	}
}
