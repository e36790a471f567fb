/*
 * Applies the outcome of a finished READ_MAC, WRITE_MAC or PROGRAM job to a FlashLoaderPanel. Each
 * branch first sets the view mode back to COMPLETED and refreshes the buttons, then judges the
 * result by its runtime type. A MacAddress (for both MAC jobs) or a BinaryImage (for programming)
 * counts as success. An Exception is logged as a warning and shown through TrayNotifier. Anything
 * else, null included, is reported as an unknown failure. Any other Operation value leaves the
 * panel unchanged.
 */
package ishell.gui;

import ishell.device.MacAddress;
import ishell.device.Operation;
import ishell.device.jennic.BinaryImage;

/**
 * This class is used to update the controller panel after a read mac,
 * write mac or program operation has completed. The panel controller object
 * is stored in the constructor. The panel is updated when this is run.
 */
final class OperationCompletion implements Runnable {
	
	private FlashLoaderPanel controller;
	private Operation operation;
	/**
	 * Either what the job produced or the Exception that ended it; only its type picks the success
	 * or failure branch.
	 */
	private Object result;

	OperationCompletion(FlashLoaderPanel controller, Operation operation,
			Object result) {
		this.controller = controller;
		this.operation = operation;
		this.result = result;
	}

	public final void run() {
		if (operation == Operation.READ_MAC) {
			// Change back the view
			controller.viewMode = FlashViewMode.COMPLETED;
			// The buttons are refreshed before the result is checked, so they re-enable even when
			// the read failed.
			controller.updateButtons();

			// Update the mac address field and the status line
			if (result instanceof MacAddress) {
				MacAddress address = (MacAddress) result;
				// Only a successful read updates the MAC field; a failed read leaves the previous
				// address shown.
				controller.macAddressField.setMacAddress(address);
				FlashLoaderPanel.log.info("Mac address read OK, mac: " + address);
				controller.statusLine.setMessage("MAC read done.");
			} else {
				if (result instanceof Exception) {
					Exception exception = (Exception) result;
					FlashLoaderPanel.log.warn("Mac address read failed, exception: "
							+ exception, exception);
					controller.statusLine.setMessage("MAC read failed.");
					TrayNotifier.getInstance().showError(
							exception);
				} else {
					controller.statusLine.setMessage("MAC read failed.");
					FlashLoaderPanel.log.debug("Mac address read failed for an unknown reason");
					// With no exception to show, a new one is created so the tray still displays a
					// failure message.
					TrayNotifier
							.getInstance()
							.showError(
									new Exception(
											"MAC read failed (Unknown reason)"));
				}
			}

		} else if (operation == Operation.WRITE_MAC) {
			// Change back the view
			controller.viewMode = FlashViewMode.COMPLETED;
			controller.updateButtons();

			// Update status line
			if (result instanceof MacAddress) {
				// A successful write only logs and sets the status line; the MAC field keeps
				// whatever the user entered.
				MacAddress address = (MacAddress) result;
				FlashLoaderPanel.log.info("Mac address write OK, mac: " + address);
				controller.statusLine.setMessage("MAC write done.");
			} else {
				if (result instanceof Exception) {
					Exception exception = (Exception) result;
					FlashLoaderPanel.log.warn("Mac address write failed, exception: "
							+ exception, exception);
					controller.statusLine.setMessage("MAC write failed.");
					TrayNotifier.getInstance().showError(
							exception);
				} else {
					controller.statusLine.setMessage("MAC write failed.");
					FlashLoaderPanel.log.debug("Mac address write failed for an unknown reason");
					TrayNotifier
							.getInstance()
							.showError(
									new Exception(
											"MAC write failed (Unknown reason)"));
				}
			}
		} else if (operation == Operation.PROGRAM) {
			// Change back the view
			controller.viewMode = FlashViewMode.COMPLETED;
			controller.updateButtons();

			// Update status line
			if (result instanceof BinaryImage) {
				// The returned image is used only in the log line.
				BinaryImage program = (BinaryImage) result;
				FlashLoaderPanel.log.info("Flash program ok. Program: " + program);
				controller.statusLine.setMessage("Flash done.");
			} else {
				if (result instanceof Exception) {
					Exception exception = (Exception) result;
					FlashLoaderPanel.log.warn("Flash program failed, exception: "
							+ exception, exception);
					controller.statusLine.setMessage("Flash failed.");
					TrayNotifier.getInstance().showError(
							exception);
				} else {
					FlashLoaderPanel.log
							.debug("Flash program failed for an unknown reason");
					controller.statusLine.setMessage("Flash failed.");
					TrayNotifier
							.getInstance()
							.showError(
									new Exception(
											"Flash failed (Unknown reason)"));
				}
			}
		}
	}

}
