/*
 * Connects a JFace viewer's selection events to OtapConfigDialog.refresh, so the dialog redraws on
 * every selection change; it keeps only the dialog it was made for.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class SelectionRefreshListener implements ISelectionChangedListener {
    private OtapConfigDialog owner;

    SelectionRefreshListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    /**
     * Every selection change triggers a full refresh; the event itself is never inspected.
     */
    public final void selectionChanged(SelectionChangedEvent e) {
        owner.refresh();
    }

}
