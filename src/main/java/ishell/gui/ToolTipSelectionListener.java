/*
 * Hides the notifier's tooltip and tray item when the balloon is clicked or default-selected. It
 * does not dispose them, so the fields stay set and the notifier's timed hide disposes them later.
 */
package ishell.gui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class ToolTipSelectionListener implements SelectionListener {

    private TrayNotifier notifier = null;

    ToolTipSelectionListener(TrayNotifier notifier) {
        this.notifier = notifier;
    }

    public final void widgetDefaultSelected(SelectionEvent event) {
        notifier.toolTip.setVisible(false);
        notifier.trayItem.setVisible(false);
    }

    public final void widgetSelected(SelectionEvent event) {
        notifier.toolTip.setVisible(false);
        notifier.trayItem.setVisible(false);
    }
}
