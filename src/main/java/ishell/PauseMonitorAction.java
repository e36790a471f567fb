/*
 * Toolbar action that toggles whether the serial monitor plugin prints to its text window. It
 * shows a pause icon while output runs and a start icon while output is paused. Both icons are
 * looked up once in the constructor; run flips the plugin's state and then picks the icon from the
 * state it reads back.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action performed when pausing or resuming output to the text window.
 */
public final class PauseMonitorAction extends Action {

    private ImageDescriptor pauseIcon;
    private ImageDescriptor resumeIcon;
    private SerialMonitorPlugin controller;

    /**
     * Creates an action that pauses or resumes updates to the text
     * window.
     *
     * @param controller The plugin.
     */
    public PauseMonitorAction(SerialMonitorPlugin controller) {
        pauseIcon = IconTheme.lookupDescriptor("media-playback-pause");
        resumeIcon = IconTheme.lookupDescriptor("media-playback-start");
        this.controller = controller;
        setImageDescriptor(pauseIcon);
        setText("Pause");
        setToolTipText("Pauses printing output to the text window.");
    }

    /**
     * Callback. Pauses or resumes updates to the text window.
     */
    public final void run() {
        // The plugin's own flag, so the tab's right-click Pause/Resume stays in step.
        if (controller.isPaused())
            controller.resume();
        else
            controller.pause();
        // The state is read back after the toggle, so the icon shows the resulting state: while
        // paused it offers resume.
        setImageDescriptor(controller.isPaused() ? resumeIcon : pauseIcon);
    }
}
