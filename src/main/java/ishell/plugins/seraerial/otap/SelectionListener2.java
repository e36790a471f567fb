package ishell.plugins.seraerial.otap;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class SelectionListener2 implements ISelectionChangedListener {
    private OtapConfigDialog owner;

    SelectionListener2(OtapConfigDialog owner) {
        this.owner = owner;
    }

    /**
     * Every selection change triggers a full refresh; the event itself is never inspected.
     */
    public final void selectionChanged(SelectionChangedEvent e) {
        owner.refresh();
    }

}
