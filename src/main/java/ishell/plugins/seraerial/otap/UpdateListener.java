/*
 * Forwards any SWT event it receives to the owning dialog's performUpdate, without reading the
 * event's contents.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class UpdateListener implements Listener {
    private OtapConfigDialog owner;

    UpdateListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event e) {
        owner.performUpdate();
    }
}
