/*
 * Called on each TimerService timeout; any exception thrown here is logged and swallowed.
 */
package ishell.util;

public interface TimerServiceSink {

    public void timerServiceTimeout();

}
