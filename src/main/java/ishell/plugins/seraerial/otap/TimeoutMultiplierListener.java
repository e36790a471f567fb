/*
 * Saves the timeout multiplier selector's value to the timeout_multiplier setting on each event
 * and shows that value in the matching label.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TimeoutMultiplierListener implements Listener {
    private OtapConfigDialog owner;

    TimeoutMultiplierListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event e) {
        Settings.instance().putInt(SettingsKey.timeout_multiplier,
                owner.timeoutMultiplierSelector.getSelection());
        
        owner.timeoutMultiplierLabel.setText("Timeout multiplier: "
                + String.valueOf(owner.timeoutMultiplierSelector.getSelection()));
        
        // Packing resizes the label to fit a possibly longer number, and update repaints it right
        // away.
        owner.timeoutMultiplierLabel.pack();
        owner.timeoutMultiplierLabel.update();
    }
}
