/*
 * Adapts both SWT selection callbacks to the PIR visualizer's deleteSelectedEvent. The listener
 * holds only its owner, so which event gets deleted is decided by the plugin's selection at the
 * moment of the call.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listener that deletes the selected event of the PIR visualization.
 *
 */
final class DeleteEventListener implements SelectionListener {

    /**
     * Plugin to act on.
     */
    private PirVisualizerPlugin owner;

    /**
     * Constructor.
     * 
     * @param owner
     *            Plugin to act on
     */
    DeleteEventListener(PirVisualizerPlugin owner) {

        // Plain and default selection both delete the plugin's currently selected event.
        this.owner = owner;
    }

    /**
     * Deletes the selected event on default selection.
     * 
     * @param event
     *            ignored
     */
    public final void widgetDefaultSelected(SelectionEvent event) {

        // In SWT, default selection is for example a double-click or Enter on the widget.
        owner.deleteSelectedEvent();
    }

    /**
     * Deletes the selected event on selection.
     * 
     * @param event
     *            ignored
     */
    public final void widgetSelected(SelectionEvent event) {

        // The fired widget and the event data are not used. Deletion always acts on the plugin's
        // own current selection.
        owner.deleteSelectedEvent();
    }

}
