/*
 * Millisecond stopwatch on System.currentTimeMillis; isTimeout compares elapsed time with the
 * limit given at construction.
 */
package ishell.util;

/**
 * A stopwatch: measures the time since it was made or last touched, against an optional timeout.
 */
public class TimeDiff
{
	private long start = System.currentTimeMillis();
	private long timeoutMs;

	public TimeDiff()
	{
		// With the default limit 0, isTimeout is true as soon as one millisecond has passed.
		this(0);
	}

	public TimeDiff(long timeoutMs)
	{
		this.timeoutMs = timeoutMs;
	}

	public void touch()
	{
		start = System.currentTimeMillis();
	}

	public long ms()
	{
		return System.currentTimeMillis() - start;
	}

	public long s()
	{
		return ms() / 1000;
	}

	public boolean isTimeout()
	{
		// Strictly greater: with a 50 ms limit, exactly 50 ms elapsed is not yet a timeout.
		return ms() > timeoutMs;
	}

	public boolean noTimeout()
	{
		return !isTimeout();
	}
}
