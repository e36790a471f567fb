/*
 * Makes sure the table has a row for one PacketStats, creating and tagging the row only if
 * findItem finds none, then fills it through refreshRow.
 */
package ishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;

final class DeviceTableAdder implements Runnable 
{
	private DeviceTable table;
	private PacketStats stats; 
	
	// Constructors.
	DeviceTableAdder(DeviceTable table, PacketStats stats)
	{
		this.table = table;
		this.stats = stats;
	}
	
    @Override
    public final void run()
    {
    	TableItem 	item;
    	
    	if ((item = table.findItem(stats)) == null)
    	{
    		item = new TableItem(table.viewer.getTable(), SWT.NONE);
    		item.setData("device", stats);
    	}
    	
    	table.refreshRow(stats);
    }
}
