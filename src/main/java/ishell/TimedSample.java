package ishell;

/**
 * This class is used to store a single snapshot of sample values
 * with timing information that specifies, when the values were read.
 *
 */
public final class TimedSample
{
    /** Contains the collected samples */
    public int[] values;
    
    /** 
     * The timestamp when the samples were collected
     * Units are [ms]
     */
    public long timestamp;
    
    /**
     * Constructor to initialize the values
     *
     */
    TimedSample()
    {
        // Default: a single zero value and timestamp 0.
        values = new int[1];
        timestamp = 0;
    }
    
    /**
     * Constructor to initialize the values; the timestamp is the current
     * time minus the last entry of the values
     *
     * @param values the sample values
     */
    TimedSample(int[] values)
    {
        // The array is copied, so later changes by the caller do not affect the sample.
        this.values = values.clone();
        // The last value is taken as an age in ms, e.g. 250 gives a timestamp 250 ms before
        // construction. An empty array gives the current time.
        timestamp = System.currentTimeMillis() - (this.values.length == 0 ? 0 : this.values[this.values.length - 1]);
    }
}
