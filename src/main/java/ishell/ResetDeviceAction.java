/*
 * Toolbar action that asks the connected device to reboot, and logs any failure.
 */
package ishell;

import ishell.device.iSenseDevice;
import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

public final class ResetDeviceAction extends Action {

    public ResetDeviceAction() {

        this.setImageDescriptor(IconTheme.lookupDescriptor("view-refresh"));
        setText("Reset device");
        setToolTipText("Reboots the device connected to the serial bus");

    }

    @Override
    public final void run() {

        try {

            iSenseDevice.getISenseDevice().triggerReboot();

        } catch (Exception e) {

            // Failures are logged through SerialMonitorPlugin's logger, not rethrown.
            SerialMonitorPlugin.log.warn("Failed to reset device:" + e, e);

        }

    }

}
