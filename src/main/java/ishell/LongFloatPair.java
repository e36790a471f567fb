/*
 * Holds a Long key with a float value, storing the value unboxed and boxing it again on each
 * getValue call.
 */
package ishell;

public final class LongFloatPair implements Comparable {

	private Long key;
	private float value;

	public LongFloatPair(Long key, Float value) {
		this.key = key;
		// The Float argument is unboxed here, so a null value throws NullPointerException.
		this.value = value;
	}

	public final Long getKey() {
		return this.key;
	}

	public final Float getValue() {
		return this.value;
	}

	@Override
	public final String toString() {
		return "(" + this.key + ", " + this.value + ")";
	}

	/* compares by key so that lists of pairs can be sorted */
	@Override
	public final int compareTo(Object object) {
		LongFloatPair other = (LongFloatPair) object;
		// A null key on either side throws NullPointerException, and a non-pair argument throws
		// ClassCastException.
		return key.compareTo(other.key);
	}
}
