/*
 * Adds one table row for a device unless it already has one, placing a progress bar in the third
 * column; the row keeps the device, bar and editor under keys that the update and remove tasks
 * read back.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

final class AddDeviceRow implements Runnable {

	private Device device;

	private OtapConfigDialog view;

	AddDeviceRow(final OtapConfigDialog view, final Device device) {
		this.view = view;
		this.device = device;
	}

	public void run() {
		// Returning early keeps a device that is added twice to a single row.
		TableItem ti = this.view.findRow(this.device);
		if (ti != null)
			return;

		ti = new TableItem(this.view.deviceTable.getTable(), SWT.NONE);
		ti.setData("device", this.device);

		ProgressBar progress = new ProgressBar(
				this.view.deviceTable.getTable(), SWT.NONE);
		ti.setData("progress", progress);

		TableEditor te = new TableEditor(this.view.deviceTable.getTable());
		te.grabVertical = true;
		te.grabHorizontal = true;
		te.setEditor(progress, ti, 2);
		ti.setData("editor", te);

		this.view.registerDevice(this.device);
	}
}
