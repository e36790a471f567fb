/*
 * Paint listener for the drawing canvas that passes every paint request on to the plugin's redraw.
 */
package ishell;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

/**
 * Listener for paint events to initiate plugin rendering.
 *
 */
final class DrawCanvasPaintListener implements PaintListener {

    /**
     * Plugin to render.
     */
    private PirVisualizerPlugin owner;

    /**
     * Constructor.
     * 
     * @param owner
     *            Plugin to render.
     */
    DrawCanvasPaintListener(PirVisualizerPlugin owner) {

        // Rendering is triggered from every paint event, and the event data is ignored.
        this.owner = owner;
    }

    /**
     * Invoke rendering.
     * 
     * @param event
     *            ignored.
     */
    public final void paintControl(PaintEvent event) {

        // SWT calls this on the display thread whenever the canvas needs painting, for example
        // after it is uncovered or resized. The event's graphics context is not used here.
        owner.redraw();
    }
}
