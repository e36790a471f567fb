/*
 * Holds eight address bytes, filled from a long with the lowest byte last or copied from a buffer,
 * and gives the low 16 bits that serve as a short node address.
 */
package ishell.device;

import ishell.util.Tools;

/**
 * An 8-byte MAC address, most significant byte first.
 */
public class MacAddress
{
	private byte[] mac = new byte[8];

	public MacAddress()
	{
	}

	public MacAddress(long value)
	{
		// For example, 0x0102 gives the bytes 00 00 00 00 00 00 01 02, and getMacLowest16 then
		// returns 0x0102.
		for (int i = 7; i >= 0; i--, value >>= 8)
			mac[i] = (byte) value;
	}

	public MacAddress(byte[] bytes)
	{
		this(bytes, 0);
	}

	public MacAddress(byte[] buf, int offset)
	{
		System.arraycopy(buf, offset, mac, 0, 8);
	}

	public byte[] getMacBytes()
	{
		return mac;
	}

	public void setMacBytes(byte[] bytes)
	{
		System.arraycopy(bytes, 0, mac, 0, 8);
	}

	public int getMacLowest16()
	{
		return ((mac[6] & 0xFF) << 8) | (mac[7] & 0xFF);
	}

	public String toString()
	{
		return Tools.toHexString(mac);
	}
}
