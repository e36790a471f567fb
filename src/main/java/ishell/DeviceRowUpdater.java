package ishell;

import org.eclipse.swt.widgets.TableItem;

final class DeviceRowUpdater implements Runnable
{
	private DeviceTable table;
	private PacketStats obj; 
	
	// Constructors.
	DeviceRowUpdater(DeviceTable table, PacketStats obj)
	{
		this.table = table;
		this.obj   = obj;
	}
	
    @Override
    public final void run()
    {
    	TableItem item;
    	
    	// Nothing happens when the stats object has no row yet.
    	if ((item = table.findItem(obj)) != null)
    	{
        	// The loss ratio is lost / (rx + lost), or 0 when nothing was lost, which also avoids
        	// 0/0. For example, rx 90 and lost 10 display "10.00 %".
        	double lossRatio = (obj.lostCount > 0) ? ((double)obj.lostCount / (obj.rxCount + obj.lostCount)) : 0.0;
        	item.setText(new String[] { String.format("0x%04x", obj.id), "" + obj.rxCount, "" + obj.lostCount, String.format("%3.2f %%", 100 * lossRatio) });	
    	}
    }	
}
