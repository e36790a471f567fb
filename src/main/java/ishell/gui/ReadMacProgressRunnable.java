/*
 * Applies a MAC read progress value on the UI thread. The first positive value moves the panel
 * from READ_WAITING to READ_RUNNING, and every value sets the progress bar and a status message
 * such as MAC read progress: 45%.
 */
package ishell.gui;

final class ReadMacProgressRunnable implements Runnable {
    private FlashLoaderPanel panel;
    private int progress;

    ReadMacProgressRunnable(FlashLoaderPanel panel, int progress) {
        this.panel = panel;
        this.progress = progress;
    }

    @Override
    public final void run() {

        // update view mode if neccessary
        if ((progress > 0)
                && (panel.viewMode == FlashViewMode.READ_WAITING)) {
            panel.viewMode = FlashViewMode.READ_RUNNING;
            panel.updateButtons();
        }

        panel.macProgress.setSelection(progress);

        String message = String.format("MAC read progress: %d%%", progress);
        panel.statusLine.setMessage(message);
    }
}
