/*
 * Runs on the UI thread to hide and dispose the notifier's tooltip and tray item. It clears both
 * fields so later hide requests skip, and resets timeDiff.
 */
package ishell.gui;

final class HideNotificationRunnable implements Runnable {

    private TrayNotifier notifier = null;
    HideNotificationRunnable(TrayNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void run() {
            notifier.toolTip.setVisible(false);
            notifier.toolTip.dispose();
            notifier.toolTip = null;
            notifier.trayItem.setVisible(false);
            notifier.trayItem.dispose();
            notifier.trayItem = null;
            notifier.timeDiff.touch();
    }
}
