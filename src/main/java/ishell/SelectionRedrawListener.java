package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Redraw listener that redraws the PIR visualization when selection changes.
 *
 */
final class SelectionRedrawListener implements SelectionListener {

    /**
     * Owner plugin to redraw.
     */
    private PirVisualizerPlugin owner;

    /**
     * Create a new listener.
     * 
     * @param owner
     *            the plugin to redraw when selection changes
     */
    SelectionRedrawListener(PirVisualizerPlugin owner) {

        // Only a plain selection repaints. A default selection such as a double click deliberately
        // does nothing.
        this.owner = owner;
    }

    /**
     * Empty implementation.
     * 
     * @param event
     *            ignored
     */
    public final void widgetDefaultSelected(SelectionEvent event) {

    }

    /**
     * Redraw on selected.
     * 
     * @param event
     *            ignored
     */
    public final void widgetSelected(SelectionEvent event) {

        // The plugin is repainted on every plain selection, whether or not the selected item
        // changed.
        owner.redraw();
    }
}
