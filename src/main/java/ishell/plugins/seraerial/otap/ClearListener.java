/*
 * Forwards any SWT event it is registered for to the owning dialog's clear method, ignoring the
 * event itself.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ClearListener implements Listener {
    private OtapConfigDialog owner;

    ClearListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event e) {
        owner.clear();
    }
}
