/*
 * A keyed series of time/value pairs, kept in a raw TreeSet ordered by LongFloatPair's own
 * ordering.
 */
package ishell;

import java.util.TreeSet;

public final class ValueSeries {

    private int     key;

    private TreeSet values = new TreeSet();

    public ValueSeries(int key) {

        this.key = key;

    }

    public final void addValue(Long time, Float value) {

        // TreeSet drops a pair that compares equal to one already present, so duplicates are
        // silently ignored.
        this.values.add(new LongFloatPair(time, value));

    }

    public final void addEntry(LongFloatPair v) {

        this.values.add(v);

    }

    public final int getKey() {

        return key;

    }

    public final TreeSet getValues() {

        // Returns the live set, so changes made by the caller affect this series.
        return values;

    }

    public final void clearValues() {

        this.values.clear();

    }

    @Override
    public final String toString() {

        return "" + key + ": " + values;

    }

}
