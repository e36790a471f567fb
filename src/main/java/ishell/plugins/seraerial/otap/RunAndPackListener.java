/*
 * On an event, runs the dialog's open-file action and then packs the file composite so it resizes
 * to its preferred size.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RunAndPackListener implements Listener {
    private OtapConfigDialog owner;

    RunAndPackListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event e) {
        owner.openFileAction.run();
        owner.fileComposite.pack();
    }
}
