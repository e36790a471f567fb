/*
 * Refreshes a device's row with its hex id, status text and progress bar; a device with no row is
 * ignored.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

final class UpdateDeviceRow implements Runnable {

	private Device device;

	private OtapConfigDialog view;

	UpdateDeviceRow(final OtapConfigDialog view, final Device device) {
		this.view = view;
		this.device = device;
	}

	public void run() {
		TableItem ti;
		if ((ti = this.view.findRow(this.device)) == null)
			return;

		// Ids print as at least four hex digits, so 26 becomes 0x001a.
		ti.setText(new String[] {
				String.format("0x%04x", this.device.getId()),
				this.device.getStatus() });

		ProgressBar pb = (ProgressBar) ti.getData("progress");
		// The fraction is scaled and truncated, so 0.375 shows as 37.
		pb.setSelection((int) (this.device.getProgress() * 100.0));

		this.view.layoutDialog();
	}
}
