/*
 * Holds one chunk's packets in a sorted set, stamping each accepted packet with this chunk's index
 * and the next sequence number within the chunk; chunks themselves are ordered by index.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.Logging;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Category;

public class PacketChunk implements Comparable {

    private static Category log = Logging.get(PacketChunk.class);

    private int index = 0;

    private int nextSequence = 0;

    private TreeSet packets = new TreeSet();

    PacketChunk(int index) {
        this.index = index;
    }

    public final boolean addPacket(Packet p) {
        // Duplicates, as judged by the set's ordering of packets, are logged and rejected without
        // using a sequence number, so accepted packets are numbered 0, 1, 2 with no gaps.
        if (this.packets.contains(p)) {
            log.warn("Skipping packet " + p);
            return false;
        }

        p.setChunkNumber(this.index);
        p.setIndex(this.nextSequence++);
        packets.add(p);
        return true;
    }

    public final Packet getPacket(int packetNumber) {
        for (Iterator it = this.packets.iterator(); it.hasNext();) {
            Packet p = (Packet) it.next();
            if (p.getIndex() == packetNumber)
                return p;
        }

        return null;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * Returns the internal set itself, not a copy.
     */
    public final Collection getPackets() {
        return this.packets;
    }

    public final int getPacketCount() {
        return this.packets.size();
    }

    @Override
    public int compareTo(Object o) {
        PacketChunk c = (PacketChunk) o;

        if (c == null)
            return 1;
        if (c == this)
            return 0;

        return this.index - c.index;

    }

}
