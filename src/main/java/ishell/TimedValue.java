package ishell;

import ishell.util.TimeDiff;

/**
 * Class to combine a value and a timer.
 */
public final class TimedValue {
public double value;
/**
 * Each value gets its own timer, created with it.
 */
public TimeDiff timer = new TimeDiff();

/**
 * Create a new TimedValue.
 * @param value Value to store.
 */
public TimedValue(double value) { this.value = value; }
}
