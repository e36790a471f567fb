/*
 * Counts per-node traffic from parsed SerAerial frames and shows it in a four-column SWT table.
 * receivePacket updates one PacketStats per source id in a shared map, then posts a
 * DeviceTableAdder to the display thread with asyncExec. Each row carries its PacketStats under
 * the "device" key, which findItem and updateSelection read back. The selection listener calls
 * updateSelection to total the chosen rows on the status line.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.plugins.seraerial.SerAerialPacket;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * One row per node seen in the SerAerial (type 2) traffic: id, received, lost and loss %.
 * <p>
 * Received: every frame that crossed the radio link of the node, i.e. each frame from the node
 * (kind Packet) and each frame confirmed as delivered to the node (kind Confirm), on the row of the
 * type-2 source. Lost: the extra tries a Confirm reports (tries - 1), each try before
 * the last one went unanswered on the air. Loss % = lost / (received + lost).
 */
public class DeviceTable extends Plugin
{
	TableViewer viewer;

	/**
	 * Keyed by source id, with one PacketStats per node until shutdown clears the map.
	 */
	private Map<Integer, PacketStats> stats = new HashMap<Integer, PacketStats>();

	/**
	 * One parser object, parsed into again for every packet.
	 */
	private SerAerialPacket frame = new SerAerialPacket();

	@Override
	public int[] init()
	{
		getTabItem(getName());
		createContents(getTabContainer(false));
		// Requests packet type 2 only, the SerAerial traffic that is counted here.
		return new int[] { 2 };
	}

	void createContents(Composite parent)
	{
		parent.setLayout(new FillLayout());
		viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.MULTI);
		viewer.getTable().setHeaderVisible(true);
		for (String title : new String[] { "Id", "Received", "Lost", "Loss" })
			new TableColumn(viewer.getTable(), SWT.NONE).setText(title);
		// All four columns get the same fixed width of 100.
		for (TableColumn c : viewer.getTable().getColumns())
			c.setWidth(100);
		viewer.addSelectionChangedListener(new SelectionChangeListener(this));
	}

	@Override
	public void receivePacket(MessagePacket packet)
	{
		// Packets that arrive while paused are never counted, so the totals skip them for good.
		if (isPaused())
			return;
		frame.parse(packet);
		// Frames whose type the parser does not recognise are not counted.
		if (frame.getPacketType() == null)
			return;
		boolean confirm = frame.getPacketType() == SerAerialPacket.PacketType.Confirm;
		int id = frame.getSrc();
		PacketStats s;
		// get and put share one lock, so two threads that see a new id at the same time create one
		// PacketStats, not two.
		synchronized (stats)
		{
			if ((s = stats.get(id)) == null)
				stats.put(id, s = new PacketStats(id));
		}
		// Every recognised frame counts once as received, Confirm or Packet alike. Example: a
		// Confirm with 3 tries adds 1 received and 2 lost, a loss of 2 / (1 + 2), about 67 %.
		s.rxCount++;
		if (confirm && frame.getTries() > 1)
			s.lostCount += frame.getTries() - 1;
		// Once the table is disposed no update is posted, but the counts above are still kept.
		if (!viewer.getTable().isDisposed())
			viewer.getTable().getDisplay().asyncExec(new DeviceTableAdder(this, s));
	}

	TableItem findItem(PacketStats nodeStats)
	{
		// Rows are matched by identity with the PacketStats object. Returns the first row holding
		// it, or null if it has no row yet.
		for (TableItem item : viewer.getTable().getItems())
			if (item.getData("device") == nodeStats)
				return item;
		return null;
	}

	void refreshRow(PacketStats nodeStats)
	{
		// Runs the updater directly on the calling thread, unlike receivePacket, which posts its
		// work.
		new DeviceRowUpdater(this, nodeStats).run();
	}

	/** Shows the totals of the selected rows on the status line. */
	void updateSelection()
	{
		// Example: with rows of 10/2 and 5/1 selected, the status line shows "Selected: 15
		// received, 3 lost". With no selection both totals are 0.
		int rx = 0, lost = 0;
		for (TableItem item : viewer.getTable().getSelection())
		{
			rx += ((PacketStats) item.getData("device")).rxCount;
			lost += ((PacketStats) item.getData("device")).lostCount;
		}
		setStatusText("Selected: " + rx + " received, " + lost + " lost");
	}

	@Override
	public void shutdown()
	{
		// Clears only the counts; this does not remove existing table rows.
		stats.clear();
	}

	@Override
	public String getName()
	{
		return "Device Table";
	}

	@Override
	public String getDescription()
	{
		return "Received and lost packets per node";
	}
}
