/*
 * Keeps a bounded, age-limited list of received packets for one node address. Each add first trims
 * the list from the oldest end down to 500, then sweeps out aged packets when lastCleanup.s()
 * exceeds 20, and finally appends the new packet. getPackets returns the live list itself, and a
 * sweep replaces that list rather than editing it, so a caller holding an earlier reference keeps
 * the old contents.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.Logging;
import ishell.util.TimeDiff;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Category;

public class PacketHistory {

	private static Category log = Logging.get(PacketHistory.class);
	
	/**
	 * The mode argument is ignored; only the address is kept.
	 */
	public PacketHistory(int address, byte mode) {
		this(address);
	}

	private PacketHistory(int address) {
		this.address = address;
	}

	private int address;
	private TimeDiff lastAdd = new TimeDiff();
	private TimeDiff lastCleanup = new TimeDiff();
	private LinkedList packets = new LinkedList();

	public final void add(SerAerialPacket packet) {
		/* drop packets */
		while (packets.size() > 500) {
			packets.removeFirst();
		}
		
		/* periodically drop old packets */
		if (lastCleanup.s() > 20) {
			LinkedList data = new LinkedList();
			for (Iterator iterator = packets.iterator(); iterator.hasNext();) {
				SerAerialPacket pkt = (SerAerialPacket) iterator.next();
				// Only packets whose getTimeDiff().s() is at most 240 survive the sweep, in their
				// original order.
				if (pkt.getTimeDiff().s() <= 240) {
					data.addLast(pkt);
				}
			}
			
			log.debug("Houskeeping: Removed " + (packets.size() - data.size()) + " packets due to age");
			
			lastCleanup.touch();
			packets = data;
		}
		
		packets.addLast(packet);
		lastAdd.touch();
	}

	public final Collection getPackets() {
		return packets;
	}

	public final int getAddress() {
		return address;
	}
}
