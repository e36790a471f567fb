/*
 * Refreshes the table row of one PacketStats, if that row exists, with its id, received count,
 * lost count and loss percentage.
 */
package ishell;

import org.eclipse.swt.widgets.TableItem;

final class DeviceRowUpdater implements Runnable
{
	private DeviceTable table;
	private PacketStats stats; 
	
	// Constructors.
	DeviceRowUpdater(DeviceTable table, PacketStats stats)
	{
		this.table = table;
		this.stats = stats;
	}
	
    @Override
    public final void run()
    {
    	TableItem item;
    	
    	if ((item = table.findItem(stats)) != null)
    	{
        	// The guard returns 0.0 when nothing was lost, which avoids 0/0 when both counts are
        	// zero; rx 90 and lost 10 gives 10/100, shown as "10.00 %".
        	double lossRatio = (stats.lostCount > 0) ? ((double)stats.lostCount / (stats.rxCount + stats.lostCount)) : 0.0;
        	item.setText(new String[] { String.format("0x%04x", stats.id), "" + stats.rxCount, "" + stats.lostCount, String.format("%3.2f %%", 100 * lossRatio) });	
    	}
    }	
}
