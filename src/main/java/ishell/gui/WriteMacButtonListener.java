package ishell.gui;

import ishell.device.MacAddress;
import ishell.device.Device;
import ishell.device.Operation;
import ishell.device.iSenseDevice;

final class WriteMacButtonListener implements org.eclipse.swt.widgets.Listener {

	private FlashLoaderPanel controller;

	WriteMacButtonListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	/**
	 * The same button starts a write or, while a write is waiting or running, cancels it.
	 */
	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// If state is neither write running nor write waiting, trigger
		// writing the mac address
		if (controller.viewMode != FlashViewMode.WRITE_RUNNING &&
				controller.viewMode != FlashViewMode.WRITE_WAITING) {
			// Trigger a write
			MacAddress address = controller.macAddressField.readMacAddress();
			boolean started = false;
			try {
				iSenseDevice.getISenseDevice().triggerSetMacAddress(address);
				started = ((Device) iSenseDevice.getISenseDevice()).isBusy();
				FlashLoaderPanel.log.debug("Triggered setting the MAC address to " + address);
			} catch (Exception e) {
				FlashLoaderPanel.log.warn("Failed to trigger set MAC: " + e, e);
				TrayNotifier.getInstance().showError(e);
			}

			// Waits only for a job that started: with no device nothing starts and no result
			// would ever come.
			if (started) {
				controller.viewMode = FlashViewMode.WRITE_WAITING;
				controller.updateButtons();
			} else {
				controller.statusLine.setMessage("MAC write failed.");
			}

		} else {
			iSenseDevice.getISenseDevice().cancelOperation(Operation.WRITE_MAC);
		}

	}

}
