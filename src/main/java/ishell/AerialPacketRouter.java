package ishell;

import ishell.plugins.seraerial.SerAerialPacket;

import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Service class to sort SerAerialPackets by their source address, forwarding
 * them to the appropriate PacketHistories.
 *
 */
public final class AerialPacketRouter {

    /** Stores the packet history for each source address. */
    private HashMap packetsBySource;

    /**
     * Creates a new, empty router.
     * 
     */
    public AerialPacketRouter() {

        // Maps an Integer source address to the PacketHistory of that address.
        packetsBySource = new HashMap();
    }

    /**
     * Returns a Collection of PacketHistories in order of their source IDs.
     * 
     * @return the sorted collection of PacketHistories
     */
    public final Collection sortedSources() {
        // A fresh set ordered by HistoryAddressComparator is built on each call.
        TreeSet response = new TreeSet(new HistoryAddressComparator());
        response.addAll(packetsBySource.values());
        return response;
    }

    /**
     * Routes the given packet to the target history. If the history doesn't
     * exist, it'll be created and added before routing the packet.
     * 
     * @param packet
     *            the packet to route
     */
    public final void route(SerAerialPacket packet) {

        // Determine the address contained within the packet
        int address = packet.getSrc();
        // Find the appropriate PacketHistory
        Integer key = new Integer(address);
        // Only one history exists per source address. It is created on the first packet from that
        // address, and later packets are appended to it.
        PacketHistory history = (PacketHistory) packetsBySource.get(key);
        // Create a new history, if none exists
        if (history == null) {
            history = new PacketHistory(address, (byte) 0);
            packetsBySource.put(key, history);
        }

        // Forward the packet.
        history.add(packet);
    }
}
