/*
 * Converts between the fields and the byte layout: parse first clears every field and then fills
 * them from a packet's content, and encode builds the content back from the fields. A new object
 * is a Packet with zero ids and empty content. There is no setter for the kind, so a frame built
 * by hand is always encoded as a Packet.
 */
package ishell.plugins.seraerial;

import ishell.device.MessagePacket;
import ishell.util.TimeDiff;

/**
 * A radio frame carried in a type-2 (SerAerial) packet. Layout of the type-2 content, multi-byte
 * values big-endian:
 *
 * <pre>
 * byte 0     kind: 0 = Packet (a radio frame), 1 = Confirm (the node's answer to a frame sent)
 * bytes 1-2  source node id
 * bytes 3-4  destination node id (65535 = broadcast)
 * byte 5     LQI of a received frame
 * byte 6     tries (Confirm: how often the node sent the frame)
 * byte 7     opts (Confirm: the node's send options and result)
 * byte 8     payload length
 * bytes 9..  payload; its byte 0 is the application's message type
 * </pre>
 * A Confirm's source is the node the frame was sent to, its destination the frame's sender.
 */
public class SerAerialPacket
{
	public enum PacketType
	{
		Packet, Confirm
	}

	public static final int HEADER = 9;

	private PacketType packetType = PacketType.Packet;
	private int src, dest, len, lqi, tries, opts;
	private byte[] content = new byte[0];
	private TimeDiff timeDiff = new TimeDiff();

	public SerAerialPacket()
	{
	}

	/** Resets every field from the content of a type-2 packet. */
	public void parse(MessagePacket packet)
	{
		byte[] c = packet.getContent();
		// The kind stays null when the content is too short or its kind byte is above 1, so
		// callers must check getPacketType for null.
		packetType = null;
		src = dest = len = lqi = tries = opts = 0;
		content = new byte[0];
		timeDiff = new TimeDiff();
		// Example: 8 content bytes leave every number at 0, the content empty and the kind null.
		if (c.length < HEADER || (c[0] & 0xFF) > 1) return;
		// The kind byte is 0 or 1 here, so it is always a valid index into values().
		packetType = PacketType.values()[c[0]];
		src = ((c[1] & 0xFF) << 8) | (c[2] & 0xFF);
		dest = ((c[3] & 0xFF) << 8) | (c[4] & 0xFF);
		lqi = c[5] & 0xFF;
		tries = c[6] & 0xFF;
		opts = c[7] & 0xFF;
		// The length is capped by the bytes present: a length byte of 20 with only 5 payload bytes
		// gives len 5.
		len = Math.min(c[8] & 0xFF, c.length - HEADER);
		content = new byte[len];
		System.arraycopy(c, HEADER, content, 0, len);
	}

	/** The content of the type-2 packet that carries this frame. */
	public byte[] encode()
	{
		// Takes the smaller of len and the content, so a len set too high cannot read past the
		// array: len 10 with 4 content bytes writes 4 bytes and puts 4 in byte 8.
		int n = Math.min(len, content.length);
		byte[] c = new byte[HEADER + n];
		c[0] = (byte) (packetType == PacketType.Confirm ? 1 : 0);
		// The shift and the byte casts keep bits 8-15 and then 0-7; ids above 65535 lose their
		// upper bits.
		c[1] = (byte) (src >> 8);
		c[2] = (byte) src;
		c[3] = (byte) (dest >> 8);
		c[4] = (byte) dest;
		c[5] = (byte) lqi;
		c[6] = (byte) tries;
		c[7] = (byte) opts;
		c[8] = (byte) n;
		System.arraycopy(content, 0, c, HEADER, n);
		return c;
	}

	public PacketType getPacketType()
	{
		return packetType;
	}

	public int getSrc()
	{
		return src;
	}

	public void setSrc(int src)
	{
		this.src = src;
	}

	public int getDest()
	{
		return dest;
	}

	public void setDest(int dest)
	{
		this.dest = dest;
	}

	public int getLen()
	{
		return len;
	}

	public void setLen(int len)
	{
		this.len = len;
	}

	public byte[] getContent()
	{
		return content;
	}

	/** Also sets the length to that of the content. */
	public void setContent(byte[] content)
	{
		// The clone keeps later changes to the caller's array out of this packet, though
		// getContent returns the internal array itself.
		this.content = content.clone();
		this.len = content.length;
	}

	public int getLqi()
	{
		return lqi;
	}

	public TimeDiff getTimeDiff()
	{
		return timeDiff;
	}

	public int getTries()
	{
		return tries;
	}

	public int getOpts()
	{
		return opts;
	}
}
