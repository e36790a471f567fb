package ishell.gui;

import ishell.device.MacAddress;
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
		if (controller.viewMode != FlashLoaderView$FlashViewMode.WRITE_RUNNING &&
				controller.viewMode != FlashLoaderView$FlashViewMode.WRITE_WAITING) {
			// Trigger a write
			MacAddress address = controller.macAddressField.readMacAddress();
			try {
				iSenseDevice.getISenseDevice().triggerSetMacAddress(address);
				FlashLoaderPanel.log.debug("Triggered setting the MAC address to " + address);
			} catch (Exception e) {
				FlashLoaderPanel.log.debug("Failed to trigger get MAC: " + e, e);
			}

			// This runs even when the trigger call threw; that failure is only logged at debug
			// level.
			controller.viewMode = FlashLoaderView$FlashViewMode.WRITE_WAITING;
			controller.updateButtons();

		} else {
			iSenseDevice.getISenseDevice().cancelOperation(Operation.WRITE_MAC);
		}

	}

}
