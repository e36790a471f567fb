package ishell;

/**
 * Runnable that refreshes the events at the center of the timeline.
 *
 */
final class MidpointRunnable implements Runnable {

    /**
     * Plugin to request update from.
     */
    private PirVisualizerPlugin owner;

    /**
     * Constructor.
     * 
     * @param owner
     *            Plugin to request update from
     */
    MidpointRunnable(PirVisualizerPlugin owner) {

        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Invoke {@link PirVisualizerPlugin#refreshEvents(int)} with an argument at
     * the center of the timeline.
     * </p>
     */
    public final void run() {

        // Half the interrupt count, rounded down. Five entries give index 2, and an empty array
        // gives 0.
        owner.refreshEvents(owner.currentInterrupts.length / 2);
    }
}
