package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listener for default selected events, redraw the PIR visualization at that
 * time.
 *
 */
final class DoubleSelectionRedrawListener implements SelectionListener {

    /**
     * Plugin to redraw.
     */
    private PirVisualizerPlugin owner;

    /**
     * Constructor.
     * 
     * @param owner
     *            Plugin to redraw
     */
    DoubleSelectionRedrawListener(PirVisualizerPlugin owner) {

        // Unlike SelectionRedrawListener, this one repaints on both plain and default selection.
        this.owner = owner;
    }

    /**
     * Redraw on default selected.
     * 
     * @param event
     *            ignored
     */
    public final void widgetDefaultSelected(SelectionEvent event) {

        owner.redraw();
    }

    /**
     * Redraw on selected.
     * 
     * @param event
     *            ignored
     */
    public final void widgetSelected(SelectionEvent event) {

        owner.redraw();
    }

}
