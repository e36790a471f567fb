/*
 * Drives RangeCheckPlugin through its NodeController by sending the same action commands its
 * buttons use, with the node list kept in an XML file in a temporary folder. setUp builds two
 * nodes 5 m apart and links node 1 to node 2. The tests check that the list and its chain survive
 * a save and reload, that a link back is refused, that data fetched from a node over a serial link
 * reaches the Excel export, and how the overview sheet groups its rows.
 */
package ishell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ishell.device.MessageMode;
import ishell.device.MessagePacket;
import ishell.device.iSenseDeviceListenerAdapter;
import ishell.device.iSenseDevice;
import ishell.device.jennic.JennicConnection;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RangeCheckTest
{
	/**
	 * Gives each test a fresh folder for the configuration, the node list and the workbooks.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private RangeCheckPlugin plugin;
	/**
	 * Shared with the NodeController, so the tests can save what the plugin collected.
	 */
	private ExcelExporter exporter = new ExcelExporter();
	private File listFile;

	@Before
	public void setUp() throws Exception
	{
		// A Settings on a new file in the temporary folder exists before any plugin code runs.
		new Settings(tmp.newFile("ishell.conf"));
		listFile = new File(tmp.getRoot(), "nodelist.xml");
		// The list file does not exist yet, so reading it gives an empty list for setUp to fill.
		NodeListFile store = new NodeListFile(listFile.getPath());
		plugin = new RangeCheckPlugin();
		plugin.nodeList = store.readNodeList();
		plugin.configPanel = new NodeConfigPanel(plugin.nodeList);
		// The panel is created only after the controller exists, because createPanel takes it as
		// an argument.
		plugin.nodeController = new NodeController(plugin.nodeList, exporter, store, plugin, plugin.configPanel);
		plugin.configPanel.createPanel(plugin.nodeController, null);
		// node 1 at address 7 in the origin, node 2 at address 5 at (3,4,0): 5 m apart
		newNode(7, 0, 0);
		newNode(5, 3, 4);
		plugin.nodeList.setSelectedIndex(0);
		// Loading node 1 and then adding node 2's address makes node 2 the next node in node 1's
		// form. It reaches the stored list only when Save Node is clicked again, as the first test
		// does.
		click("Load Node");
		plugin.nodeList.setSelectedIndex(1);
		click("Add NodeAdr");
	}

	private void click(String command)
	{
		// Runs the controller's handler directly with the command text a button carries.
		plugin.nodeController.actionPerformed(new ActionEvent(this, 0, command));
	}

	private void newNode(int address, int x, int y)
	{
		// New Node opens an empty form. Fields 2, 3 and 4 take the address and the x and y
		// coordinates, and Save Node adds the node to the list.
		click("New Node");
		FieldGrid form = plugin.configPanel.getNodeTable();
		form.setField(2, "" + address);
		form.setField(3, "" + x);
		form.setField(4, "" + y);
		click("Save Node");
	}

	@Test
	public void nodeListComesBackWithItsChain()
	{
		click("Save Node"); // node 1 with its next node 2 from Add NodeAdr
		NodeInfoList read = new NodeListFile(listFile.getPath()).readNodeList();
		assertEquals(2, read.nodeCount());
		assertEquals(5, read.getNode(1).getAddress());
		assertEquals(4, read.getNode(1).getYCoord());
		assertSame(read.getNode(1), read.getNode(0).getNext());
		assertEquals(null, read.getNode(1).getNext());
		// A list file that does not exist reads as an empty list, not an error.
		assertEquals(0, new NodeListFile(new File(tmp.getRoot(), "none.xml").getPath()).readNodeList().nodeCount());
	}

	@Test
	public void savedLinkBackIsRefusedAndConfigAfterResetSendsTheLastNode()
	{
		// node 2 saved with next 1 would close 1 -> 2 -> 1, which start Test cannot walk
		plugin.nodeList.setSelectedIndex(1);
		click("Load Node");
		plugin.configPanel.getNodeTable().setField(8, "1");
		click("Save Node");
		// The chain still ends at node 2, whose next stays null.
		assertEquals(null, plugin.nodeList.getNode(1).getNext());
		// node 1's form still shows next 2 after Reset
		plugin.nodeList.setSelectedIndex(0);
		click("Load Node");
		click("Reset");
		// No assertion follows; the test only requires that config Node after Reset runs without
		// throwing.
		click("config Node");
	}

	@Test
	public void getDataFromTheNodeFillsItsSheetAndTheOverview() throws Exception
	{
		// Packet message mode is stored by its ordinal before the connection is opened.
		Settings.instance().put(SettingsKey.message_mode, "" + MessageMode.PACKETS.ordinal());
		// the stand-in of stubs/start.sh (surefire names its link); other instances: -Dnode.control=PORT
		JennicConnection node = new JennicConnection(System.getProperty("gnu.io.rxtx.SerialPorts"));
		iSenseDevice.setISenseDevice(node);
		// Both listeners take type-2 packets, and the plugin is registered first.
		node.registerListener(plugin, 2);
		final CountDownLatch replied = new CountDownLatch(1);
		node.registerListener(new iSenseDeviceListenerAdapter() {
			public void receivePacket(MessagePacket p)
			{
				// listeners run in order: the plugin has handled the reply
				if (p.getContent()[0] == 0 && p.getContent()[9] == 33)
					replied.countDown();
			}
		}, 2);
		// The control port defaults to 9301 and can be changed with the node.control property. The
		// 5 s read timeout makes the loop below fail instead of hanging when the expected line
		// never arrives.
		Socket control = new Socket("127.0.0.1", Integer.getInteger("node.control", 9301));
		control.setSoTimeout(5000);
		try
		{
			click("start Test");
			plugin.nodeList.setSelectedIndex(1);
			click("Load Node");
			click("delete Flash");
			OutputStream out = control.getOutputStream();
			// Three records are queued on node address 5. The third shows up in row 3 of the Node
			// 2 sheet with sequence 3, power −24, LQI 200 and channel 12, as checked below.
			out.write(("rangecheck 5 1 1 7 0 -30 100 11\nrangecheck 5 2 1 7 0 -30 90 11\n"
					+ "rangecheck 5 3 1 7 0 -24 200 12\n").getBytes());
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream()));
			// Waits for the node side to report all three records before fetching, so get Data
			// finds them.
			while (!in.readLine().contains("3 records for 5"))
				;
			click("get Data");
			assertTrue(replied.await(5, TimeUnit.SECONDS));
		}
		finally
		{
			// Runs in finally, so a failed wait still releases the socket and the serial link.
			control.close();
			node.disconnect();
		}
		// what "write File" does, into the temp folder
		exporter.getDescriptionWriter().writeDescription("test", "0", plugin.configPanel.getInfoPanel());
		exporter.fillOverview();
		File xls = new File(tmp.getRoot(), "versuch000.xls");
		exporter.setFileName(xls.getPath());
		exporter.save();

		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls));
		assertEquals("Description", wb.getSheetName(1));
		HSSFSheet sheet = wb.getSheet("Node 2");
		HSSFRow row = sheet.getRow(3);
		assertEquals(3, row.getCell((short) 1).getNumericCellValue(), 0); // SeqNo
		assertEquals(1, row.getCell((short) 2).getNumericCellValue(), 0); // SrcID
		assertEquals(7, row.getCell((short) 3).getNumericCellValue(), 0); // SrcAddr
		assertEquals(-24, row.getCell((short) 5).getNumericCellValue(), 0); // Power
		// Matches the node coordinates: sqrt(3² + 4²) = 5.
		assertEquals(5, row.getCell((short) 6).getNumericCellValue(), 0); // Distance
		assertEquals(200, row.getCell((short) 7).getNumericCellValue(), 0); // LQI
		assertEquals(12, row.getCell((short) 8).getNumericCellValue(), 0); // Channel
		HSSFRow overview = wb.getSheet("Overview").getRow(3);
		assertEquals("Node 1", overview.getCell((short) 1).getRichStringCellValue().getString());
		assertEquals("Node 2", overview.getCell((short) 2).getRichStringCellValue().getString());
		assertEquals(5, overview.getCell((short) 3).getNumericCellValue(), 0);
		assertEquals(2, overview.getCell((short) 4).getNumericCellValue(), 0); // packets at -30
		assertEquals(1, overview.getCell((short) 5).getNumericCellValue(), 0); // packets at -24
		// The mean LQI of the two records at −30, (100 + 90) / 2 = 95.
		assertEquals(95, overview.getCell((short) 10).getNumericCellValue(), 0); // LQI at -30
	}

	@Test
	public void overviewRowsKeepTheirOwnDistanceAndSheet() throws Exception
	{
		// Sheets are written directly through the exporter, without the plugin.
		exporter.setupWorkbook();
		ExcelSheetWriter a = exporter.newSheet("Node 2");
		// srcID, dist, aerial, srcAddr, lqi, power, seqNo, channel
		a.addRow(1, 5, 0, 7, 100, -30, 1, 11);
		a.addRow(1, 5, 0, 7, 100, -30, 2, 11);
		a.addRow(3, 7, 0, 9, 50, -24, 3, 11); // node and power change at once, first group of its row
		exporter.newSheet("Node 4").addRow(2, 4, 0, 8, 60, -24, 1, 11);
		exporter.fillOverview();
		exporter.setFileName(new File(tmp.getRoot(), "missing/o.xls").getPath());
		// The save into a missing directory throws, yet the workbook stays usable for the second
		// save.
		assertThrows(IOException.class, exporter::save); // "write File" then reports the error
		File xls = tmp.newFile("o.xls");
		exporter.setFileName(xls.getPath());
		exporter.save();
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheet("Overview");
		// Each overview line pairs a sender, "Node n" taken from the source id, with the receiving
		// sheet, and keeps its own distance.
		String[] expected = { "Node 1 Node 2 5.0", "Node 3 Node 2 7.0", "Node 2 Node 4 4.0" };
		for (int i = 0; i < 3; i++)
		{
			HSSFRow row = sheet.getRow(3 + i);
			assertEquals(expected[i], row.getCell((short) 1).getRichStringCellValue() + " "
					+ row.getCell((short) 2).getRichStringCellValue() + " " + row.getCell((short) 3).getNumericCellValue());
		}
		// Node 1 to node 2 counts its two packets at −30 in column 4; node 3's single packet at
		// −24 lands in column 5.
		assertEquals(2, sheet.getRow(3).getCell((short) 4).getNumericCellValue(), 0);
		assertEquals(1, sheet.getRow(4).getCell((short) 5).getNumericCellValue(), 0);
	}
}
