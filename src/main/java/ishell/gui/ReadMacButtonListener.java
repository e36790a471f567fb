package ishell.gui;

import ishell.device.Device;
import ishell.device.Operation;
import ishell.device.iSenseDevice;

final class ReadMacButtonListener implements org.eclipse.swt.widgets.Listener {

	
	private FlashLoaderPanel controller;

	ReadMacButtonListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	/**
	 * The same button starts a read or, while a read is waiting or running, cancels it.
	 */
	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// If state is neither read running nor read waiting, trigger reading
		// the mac address
		if (controller.viewMode != FlashViewMode.READ_RUNNING &&
				controller.viewMode != FlashViewMode.READ_WAITING) {
			// Trigger a read
			boolean started = false;
			try {
				iSenseDevice.getISenseDevice().triggerGetMacAddress();
				started = ((Device) iSenseDevice.getISenseDevice()).isBusy();
				FlashLoaderPanel.log
						.debug("Triggered getting the MAC address");
			} catch (Exception e) {
				FlashLoaderPanel.log
						.warn("Failed to trigger get MAC: " + e, e);
				TrayNotifier.getInstance().showError(e);
			}

			// Waits only for a job that started: with no device nothing starts and no result
			// would ever come.
			if (started) {
				controller.viewMode = FlashViewMode.READ_WAITING;
				controller.updateButtons();
			} else {
				controller.statusLine.setMessage("MAC read failed.");
			}
		} else {
			iSenseDevice.getISenseDevice().cancelOperation(Operation.READ_MAC);
		}

	}

}
