/*
 * Plain holder of one node's id and its received and lost packet counters.
 */
package ishell;

/**
 * What DeviceTable counts for one node (see DeviceTable for what is received and what is lost).
 */
final class PacketStats
{
	int id;
	int rxCount;
	int lostCount;

	PacketStats(int id)
	{
		this.id = id;
	}
}
