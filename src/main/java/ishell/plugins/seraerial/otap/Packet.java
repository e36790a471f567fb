package ishell.plugins.seraerial.otap;

import ishell.util.Logging;
import ishell.util.TimeDiff;

/**
 * Packets which are sent to the device during OTAP
 * 
 * 
 * 
 * 
 */
public class Packet implements Comparable {
    /** the raw packet data */
    private byte[] data = null;
    /** the chunk number in this packet */
    private int chunkNumber = 0;
    private int overallPacketNumber = 0;
    /** which index of overall packets will be sent */
    private int index = 0;

    static {
        Logging.get(Packet.class);
    }

    private TimeDiff uhrzeit = new TimeDiff();

    /**
     * create a packet, e.g.
     * 
     * <pre>
     *   
     *            Packet p = new Packet(start, buffer, offset, read);
     *   
     * </pre>
     * 
     * @param start
     *            used to determine the overall packet number
     * @param buffer
     *            mostly in files
     * @param offset
     *            not used; the data is copied from the start of the buffer
     * @param length
     *            how long the packet is
     */
    Packet(int start, byte[] buffer, int offset, int length) {

        // Integer division truncates: start 0 to 63 gives 0, start 130 gives 2.
        overallPacketNumber = start / 64;
        data = new byte[length];
        // Copies from index 0 of buffer, so buffer must hold at least length bytes or arraycopy
        // throws. The copy keeps this packet apart from later writes to buffer.
        System.arraycopy(buffer, 0, data, 0, length);

    }

    @Override
    public String toString() {
        // Guards against null data so toString still reports 0 bytes.
        final int l = data != null ? data.length : 0;
        return "Packet: chunkNumber " + chunkNumber + ", overallPacketNumber: "
                + overallPacketNumber + ", index " + index + ", " + l
                + " bytes";
    }

    /**
     * the chunk number is used for the device to correctly create the chunks
     * 
     * @param chunkNumber
     */
    public final void setChunkNumber(int chunkNumber) {
        this.chunkNumber = chunkNumber;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getOverallPacketNumber() {
        return overallPacketNumber;
    }

    /**
     * Orders only by overall packet number; different packets with the same number compare as
     * equal, and null sorts first.
     */
    @Override
    public int compareTo(Object o) {
        Packet other = (Packet) o;
        if (other == null) {
            return 1;
        }
        if (other == this) {
            return 0;
        } else {
            return overallPacketNumber - other.overallPacketNumber;
        }
    }
}
