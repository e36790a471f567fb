/*
 * Stateless helpers; none throws a checked exception. The hex formatters treat bytes as unsigned,
 * while toString prints them signed.
 */
package ishell.util;

/**
 * Small static helpers: sleeping without checked exceptions, hex dumps and number conversions.
 */
public final class Tools
{
	private Tools()
	{
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the caller can still see the interruption; the sleep
			// just ends early.
			Thread.currentThread().interrupt();
		}
	}

	public static String toHexString(byte b)
	{
		// Masking gives the unsigned value, so byte -1 prints as 0xff instead of a sign-extended
		// int.
		return String.format("0x%02x", b & 0xFF);
	}

	public static String toHexString(int i)
	{
		return String.format("0x%x", i);
	}

	public static String toHexString(byte[] bytes)
	{
		if (bytes == null) return "null";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0) s.append(' ');
			// {1, -1} becomes "01 ff".
			s.append(String.format("%02x", bytes[i] & 0xFF));
		}
		return s.toString();
	}

	public static String toString(byte[] bytes)
	{
		if (bytes == null) return "null";
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0) s.append(", ");
			// Signed decimal, so {1, -1} prints as [1, -1].
			s.append(bytes[i]);
		}
		return s.append(']').toString();
	}

	/**
	 * The default is returned for null, empty or unparsable text.
	 */
	public static int toInteger(String text, int defaultValue)
	{
		try
		{
			// Spaces around the number are trimmed; null text throws a NullPointerException, which
			// the catch also turns into the default.
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return defaultValue;
		}
	}

	/** Reads a 4-byte big-endian IEEE float at offset. */
	public static float restoreFloat(byte[] bytes, int offset)
	{
		// Bytes 3F 80 00 00 give 1.0f; offset + 3 must lie inside the array.
		int bits = ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
		return Float.intBitsToFloat(bits);
	}
}
