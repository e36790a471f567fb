/*
 * Producers call record with byte counts. currentRate drops entries older than one second, sums
 * the rest and appends the sum to a history that samples returns as a copy. All three methods lock
 * the monitor, so recording and reading may come from different threads.
 */
package ishell;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Measures the data rate on the wireless link: the bytes recorded within the last second. Every
 * reading of the rate is kept for 240 s as a sample for the rate chart.
 */
final class RateMonitor
{
	/** TimedValues of the byte counts recorded within the last second */
	private LinkedList received = new LinkedList();

	/** TimedValues of the rates read */
	private LinkedList samples = new LinkedList();

	synchronized void record(int bytes)
	{
		received.addLast(new TimedValue(bytes));
	}

	/** The rate in bytes/s; it is also added to the samples. */
	synchronized double currentRate()
	{
		double rate = 0;
		for (Iterator i = received.iterator(); i.hasNext();)
		{
			TimedValue v = (TimedValue) i.next();
			// Pruning happens only here, so received grows until the rate is read; for example 300
			// and 200 bytes recorded within the last second give 500.0.
			if (v.timer.ms() > 1000L) i.remove();
			else rate += v.value;
		}
		samples.addLast(new TimedValue(rate));
		while (((TimedValue) samples.getFirst()).timer.s() > 240) samples.removeFirst();
		return rate;
	}

	synchronized Collection samples()
	{
		return new LinkedList(samples);
	}
}
