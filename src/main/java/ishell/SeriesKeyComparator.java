/*
 * Raw Comparator that sorts ValueSeries in ascending order of key, using the difference of the two
 * keys.
 */
package ishell;

import java.util.Comparator;

/** Orders ValueSeries by their key (the channel number). */
final class SeriesKeyComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		return ((ValueSeries) o1).getKey() - ((ValueSeries) o2).getKey();
	}
}
