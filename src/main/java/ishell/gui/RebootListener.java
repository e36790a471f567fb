/*
 * Asks the current iSense device to reboot; a failure to trigger is only logged at debug level,
 * and the user gets no message.
 */
package ishell.gui;

import ishell.device.iSenseDevice;

import org.eclipse.swt.widgets.Listener;

final class RebootListener implements Listener {

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		FlashLoaderPanel.log.debug("Triggering reset");
		try {
			iSenseDevice.getISenseDevice().triggerReboot();
		} catch (Exception e) {
			FlashLoaderPanel.log.debug("Failed to trigger reset: " + e, e);
		}
	}

}
