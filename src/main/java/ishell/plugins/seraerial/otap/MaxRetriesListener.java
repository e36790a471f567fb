/*
 * Stores the selector's current value as the max_retries setting and shows the same value in the
 * dialog's label each time the selector fires an event.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class MaxRetriesListener implements Listener {
    private OtapConfigDialog owner;

    MaxRetriesListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event e) {
        Settings.instance().putInt(SettingsKey.max_retries,
                owner.maxRetriesSelector.getSelection());

        // The label text is rebuilt from the selector, then packed so its size fits the new text
        // and updated so it repaints at once.
        owner.maxRetriesLabel.setText("Maximum retries: "
                + String.valueOf(owner.maxRetriesSelector.getSelection()));
        owner.maxRetriesLabel.pack();
        owner.maxRetriesLabel.update();
    }
}
