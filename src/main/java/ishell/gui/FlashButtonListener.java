/*
 * Handles the flash button, which both starts and cancels programming, choosing by the panel's
 * view mode. In COMPLETED mode it programs the binary file named in Settings; while programming
 * runs or waits, it cancels the PROGRAM operation instead.
 */
package ishell.gui;

import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.device.jennic.BinaryImage;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class FlashButtonListener implements Listener {

	private FlashLoaderPanel controller;

	FlashButtonListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	public final void handleEvent(Event arg0) {
		// A click during a running or waiting flash cancels it rather than starting another one.
		if (controller.viewMode == FlashViewMode.FLASH_RUNNING
				|| controller.viewMode == FlashViewMode.FLASH_WAITING) {
			FlashLoaderPanel.log.debug("Cancelling flash loader");
			iSenseDevice.getISenseDevice().cancelOperation(Operation.PROGRAM);
		} else if (controller.viewMode == FlashViewMode.COMPLETED) {

			// The MAC and reset buttons are disabled before programming is triggered;
			// updateButtons at the end refreshes them for the new mode.
			controller.readMacButton.setEnabled(false);
			controller.resetButton.setEnabled(false);
			controller.writeMacButton.setEnabled(false);

			// The image path comes from the bin_file setting at click time, not from a value held
			// by the panel.
			String fileName = Settings.instance()
					.get(Settings.SettingsKey.bin_file);

			BinaryImage image = new BinaryImage(fileName);
			try {
				if (iSenseDevice.getISenseDevice().triggerProgram(image)) {
					// FLASH_WAITING is set only when triggerProgram returns true; a false result
					// or an exception leaves the mode at COMPLETED and reports "Flash failed.".
					controller.viewMode = FlashViewMode.FLASH_WAITING;
					FlashLoaderPanel.log.debug("Programming triggered: "
							+ image);
				} else {
					FlashLoaderPanel.log
							.warn("Unable to trigger programming (Reason unknown)");
					controller.statusLine.setMessage("Flash failed.");
				}
			} catch (Exception e) {
				FlashLoaderPanel.log.warn(
						"Failed to trigger programming mode: " + e, e);
				controller.statusLine.setMessage("Flash failed.");
				TrayNotifier.getInstance().showError(e);
			}
		}
		// Runs for every view mode, including modes where the click did nothing.
		controller.updateButtons();
	}

}
