/*
 * Feeds DeviceTable type-2 frames and reads its rows: frames are counted per source node, and a
 * confirm with n tries adds n - 1 lost packets.
 */
package ishell;

import static org.junit.Assert.assertEquals;

import ishell.device.MessagePacket;
import ishell.util.Settings;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

public class DeviceTableTest
{
	// type-2 content: kind, src, dest, lqi, tries, opts, len
	private static MessagePacket frame(int kind, int src, int dest, int tries)
	{
		// Ids go in the low byte of their two-byte fields, so only ids below 256 fit; lqi is fixed
		// at 50, opts and len are zero.
		return new MessagePacket(2, new byte[] { (byte) kind, 0, (byte) src, 0, (byte) dest, 50, (byte) tries, 0, 0 });
	}

	@Test
	public void countsReceivedAndLostPerNode() throws Exception
	{
		new Settings(File.createTempFile("devtable", ".conf"));
		DeviceTable t = new DeviceTable();
		t.createContents(new Shell(Display.getDefault()));
		t.receivePacket(frame(0, 0x12, 0, 0));
		t.receivePacket(frame(0, 0x12, 0, 0));
		t.receivePacket(frame(1, 0x12, 0, 3)); // the node's confirm: delivered after 3 tries: 2 lost
		t.receivePacket(frame(1, 0x34, 0, 1)); // first try: none lost
		while (Display.getDefault().readAndDispatch());
		TableItem[] rows = t.viewer.getTable().getItems();
		assertEquals(2, rows.length);
		// Row order is not asserted, so rows are matched by id.
		TableItem row = rows[0].getText(0).equals("0x0012") ? rows[0] : rows[1];
		// Node 0x12 has 3 received and 2 lost, and 2 of 5 gives 40.00 %.
		assertEquals("0x0012 3 2 40.00 %", row.getText(0) + " " + row.getText(1) + " " + row.getText(2) + " " + row.getText(3));
		row = rows[0] == row ? rows[1] : rows[0];
		assertEquals("0x0034 1 0 0.00 %", row.getText(0) + " " + row.getText(1) + " " + row.getText(2) + " " + row.getText(3));
	}
}
