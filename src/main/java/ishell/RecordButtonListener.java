/*
 * SWT selection listener that forwards both plain and default selection of a widget to the PIR
 * visualizer plugin's toggleRecording, and holds nothing but that plugin.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listener class to toggle recording.
 *
 */
final class RecordButtonListener implements SelectionListener {

    /**
     * Plugin to toggle recording.
     */
    private PirVisualizerPlugin owner;

    /**
     * Constructor.
     * 
     * @param owner
     *            the owning PIR visualizer plugin
     */
    RecordButtonListener(PirVisualizerPlugin owner) {

        // Each selection event, default or plain, calls toggleRecording once, so every event flips
        // the recording state.
        this.owner = owner;
    }

    /**
     * Toggles recording on default selected.
     * 
     * @param event
     *            ignored
     */
    public final void widgetDefaultSelected(SelectionEvent event) {

        // Default selection, such as Enter or a double-click, counts as a full toggle just like a
        // plain click.
        owner.toggleRecording();
    }

    /**
     * Toggles recording on selected.
     * 
     * @param event
     *            ignored
     */
    public final void widgetSelected(SelectionEvent event) {

        owner.toggleRecording();
    }

}
