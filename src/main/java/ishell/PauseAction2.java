package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action performed when pausing or resuming output to the text window.
 */
public final class PauseAction2 extends Action {

    /**
     * Starts false, matching the pause icon and the label set in the constructor.
     */
    private boolean paused = false;
    private ImageDescriptor pauseIcon;
    private ImageDescriptor resumeIcon;
    private SerialMonitorPlugin controller;

    /**
     * Creates an action that pauses or resumes updates to the text
     * window.
     *
     * @param controller The plugin.
     */
    public PauseAction2(SerialMonitorPlugin controller) {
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
        if (paused)
            controller.resume();
        else
            controller.pause();
        // The icon is picked from the state before the flip: resuming shows the pause icon again,
        // and pausing shows the resume icon.
        setImageDescriptor(paused ? pauseIcon : resumeIcon);
        // Flipped last so that the test and the icon choice above both see the old state.
        paused = !paused;
    }
}
