package ishell;

import ishell.device.MessagePacket;

import java.util.LinkedList;

/**
 * A MeasurementFrame holds the parsed data and the metadata of a device
 * message.
 *
 */
final class MeasurementFrame {

    /** The message id */
    private int messageId;
    /** All measurement values */
    private LinkedList values = new LinkedList();

    /** The timestamp in milliseconds */
    private long timestamp;

    /** The measurement interval */
    private short interval;

    /** The number of measurement channels */
    private short channelCount;

    /** The number of samples */
    private short sampleCount;

    /**
     * Parses a packet and holds an copy of the parsed data.
     * 
     * @param packet
     *            the actual packet
     */
    public final void parse(MessagePacket packet) {

        // The layout is big-endian. Bytes 0-1 hold the id, 2-3 the interval, 4-7 seconds, 8-9 the
        // millisecond part, 10 the channel count, 11 the sample count, and values start at byte
        // 12.
        byte[] message = packet.getContent();
        messageId = (short) (((message[0] & 0xff) << 8)
                + (message[1] & 0xff));
        interval = (short) (((message[2] & 0xff) << 8)
                + (message[3] & 0xff));
        timestamp = ((message[4] & 0xff) << 24)
                + ((message[5] & 0xff) << 16)
                + ((message[6] & 0xff) << 8)
                + (message[7] & 0xff);
        // Seconds become milliseconds: bytes 0,0,1,0 give 256 s, and with bytes 8-9 equal to 0,250
        // the timestamp is 256250.
        timestamp *= 1000;
        timestamp += (short) (((message[8] & 0xff) << 8)
                + (message[9] & 0xff));
        channelCount = (short) (message[10] & 0xff);
        sampleCount = (short) (message[11] & 0xff);

        // Needs at least 12 + 2 * channelCount * sampleCount bytes. Two channels with three
        // samples read up to byte 23.
        for (int i = 12; i < (2 * channelCount * sampleCount) + 12; i = i + 2) {

            // Each value is a signed 16-bit number, so 0xFF,0xFE gives -2.0.
            short sample = (short) (((message[i] & 0xff) << 8) + (message[i + 1] & 0xff));
            values.addLast(new Float(sample));
        }

    }

    /**
     * Returns the message id.
     * 
     * @return the message id.
     */
    public final int getMessageId() {

        return messageId;
    }

    /**
     * Returns the timestamp.
     * 
     * @return the timestamp.
     */
    public final long getTimestamp() {

        return timestamp;
    }

    /**
     * Returns the measurement interval.
     * 
     * @return the measurement interval.
     */
    public final short getInterval() {

        return interval;
    }

    /**
     * Returns all measurement values.
     * 
     * @return all measurement values.
     */
    public final LinkedList getValues() {

        return values;
    }

    /**
     * Returns the number of channels.
     * 
     * @return the number of channels.
     */
    public final short getChannelCount() {

        return channelCount;
    }

    /**
     * Returns the number of samples.
     * 
     * @return the number of samples.
     */
    public final short getSampleCount() {

        return sampleCount;
    }
}
