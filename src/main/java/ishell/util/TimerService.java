package ishell.util;

import org.apache.log4j.Category;

public class TimerService {

    private static Category log = Logging.get(TimerService.class);

    /** The sink receiving the timer alarm. */
    private TimerServiceSink sink = null;

    /** Task used to request time elapsed alarms. */
    private HelperTimerTask task = null;

    /**
     * Creates a new instance of TimerService with the specified timer service
     * sink.
     * 
     * @param sink
     *            The sink receiving the timer service notifications.
     */
    public TimerService(TimerServiceSink sink) {
        // A null sink only produces a logged warning per timeout.
        this.sink = sink;
    }

    /**
     * Synchronized so sink callbacks never overlap; anything the sink throws is logged and
     * swallowed.
     */
    final synchronized void fireTimeout() {
        try {
            sink.timerServiceTimeout();
        } catch (Throwable e) {
            log.warn("Error in scheduled task: " + e, e);
        }
    }

    /**
     * Starts the timer service so that the first time elapsed occurs after the
     * specified delay and subsequent timer elapsed notifications occur
     * every period thereafter. Any running schedule is stopped first.
     * 
     * @param delay
     *            Delay before the first time elapsed notification occurs.
     * @param period
     *            Period between subsequent time elapsed notifications.
     */
    public void start(int delay, int period) {
        // Cancels any previous task so at most one schedule drives the sink.
        stop();
        task = new HelperTimerTask(this);
        task.setSchedule(delay, period);
    }

    /**
     * Stops the timer service.
     */
    public void stop() {
        try {
            if (task != null) {
                task.cancel();
            }
        } catch (Throwable e) {
            log.warn("Unable to stop timer: " + e, e);
        }
        // Cleared even if cancel threw, so start always creates a fresh task.
        task = null;
    }

}
