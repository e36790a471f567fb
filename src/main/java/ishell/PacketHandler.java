/*
 * One Runnable per reply. It splits the payload into 28-byte records, works out a distance for
 * each record from the node list, and writes one row per record to the current node's sheet
 * through ExcelExporter. Afterwards it logs the record count and appends the same text to the
 * config panel on the Swing event thread.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;

import java.awt.EventQueue;
import java.util.Arrays;

/**
 * Puts the records a node sends for "get Data" into the sheet of the node asked last (the
 * NodeController's current node). Payload of the reply:
 * 
 * <pre>
 * byte 0   33 (the get Data command)
 * then any number of records, each 7 little-endian 4-byte ints (RangeCheckPlugin.bytesToInt):
 *          SeqNo, source id, source address, aerial, power, LQI, channel
 * </pre>
 * 
 * The distance column is that between the source node and the node asked, from their coordinates.
 */
public final class PacketHandler implements Runnable
{
	private RangeCheckPlugin plugin;
	private SerAerialPacket packet;

	public PacketHandler(RangeCheckPlugin plugin, SerAerialPacket packet)
	{
		this.plugin = plugin;
		this.packet = packet;
	}

	public void run()
	{
		byte[] content = packet.getContent();
		// Empty payloads and replies to any other command are ignored.
		if (content.length == 0 || content[0] != 33) return;
		NodeInfo node = plugin.nodeController.getCurrentNode();
		// Only whole records count. Example: a 58-byte payload leaves 57 bytes after the command,
		// which is 2 records, and the one spare byte is ignored.
		int count = (content.length - 1) / 28;
		for (int r = 0; r < count; r++)
		{
			int[] record = new int[7];
			// Field k of record r spans bytes 1 + 28r + 4k up to, but not including, 5 + 28r + 4k;
			// for r = 1 and k = 2 that is bytes 37 to 40.
			for (int k = 0; k < 7; k++)
				record[k] = RangeCheckPlugin.bytesToInt(Arrays.copyOfRange(content, 1 + r * 28 + k * 4, 5 + r * 28 + k * 4));
			NodeInfo src = plugin.nodeList.findNodeById(record[1]);
			// Stays 0 when the source id is not in the node list. Example: a source at (3, 4, 0)
			// and an asked node at (0, 0, 0) give 5.
			double dist = 0;
			if (src != null)
				dist = Math.sqrt(Math.pow(src.getXCoord() - node.getXCoord(), 2)
						+ Math.pow(src.getYCoord() - node.getYCoord(), 2) + Math.pow(src.getZCoord() - node.getZCoord(), 2));
			// The arguments are not in record order: aerial comes before address and LQI before
			// power, then SeqNo, the sheet and channel.
			ExcelExporter.writeRow(record[1], dist, record[3], record[2], record[5], record[4], record[0], node.getDetails(), record[6]);
		}
		final String msg = count + " records of node " + node.getNodeId() + " received";
		RangeCheckPlugin.log.info(msg);
		// The Swing log is touched only through invokeLater, on the event thread. msg is final so
		// the anonymous class can use it.
		EventQueue.invokeLater(new Runnable() {
			public void run() { plugin.configPanel.appendLog(msg); }
		});
	}
}
