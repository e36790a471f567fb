/*
 * Handles an SWT event by clearing the check mark on every row of the owning dialog's table, then
 * refreshes the dialog.
 */
package ishell.plugins.seraerial.otap;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class UncheckAllListener implements Listener {
    private OtapConfigDialog owner;

    UncheckAllListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event e) {
        TableItem[] items = owner.tableViewer.getTable().getItems();
        for (TableItem ti : items) {
            ti.setChecked(false);
        }
        // Refresh runs once, after all rows have changed.
        owner.refresh();
    }

}
