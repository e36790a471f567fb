package ishell;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

/**
 * PaintListener implementation that redraws the PIR visualization when the
 * parent canvas changes.
 *
 */
final class IndicatorPaintListener implements PaintListener {

    /**
     * Plugin to be redrawn.
     */
    private PirVisualizerPlugin owner;

    /**
     * Creates a new listener.
     * 
     * @param owner
     *            the PIR visualizer plugin to redraw when events occur.
     */
    IndicatorPaintListener(PirVisualizerPlugin owner) {

        this.owner = owner;
    }

    /**
     * Redraws the PIR visualization.
     * 
     * @param event
     *            ignored.
     */
    public final void paintControl(PaintEvent event) {

        // Every paint event causes a full repaint of the plugin. The event's area is not used.
        owner.redraw();
    }
}
