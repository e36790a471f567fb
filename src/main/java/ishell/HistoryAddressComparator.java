/*
 * Raw Comparator that sorts PacketHistory entries in ascending order of address.
 */
package ishell;

import java.util.Comparator;

/**
 * Orders PacketHistory entries by ascending address. Any other element type throws
 * ClassCastException.
 */
final class HistoryAddressComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {

		PacketHistory h1 = (PacketHistory) o1;
		PacketHistory h2 = (PacketHistory) o2;

		// Negative when h1's address is smaller, so h1 sorts first. For example, 3 and 7 give -4,
		// and equal addresses give 0.
		return h1.getAddress() - h2.getAddress();

	}

}
