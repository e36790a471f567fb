/*
 * A SerAerial plugin tab that hosts a Swing node configuration panel inside SWT. seraerialInit
 * reads the node list from nodelist.xml, builds the config panel and a NodeController wired to the
 * list, the exporter, the store and this plugin, then embeds an AWT frame holding the panel.
 * Incoming packets go to a new PacketHandler on the caller's thread, sendPayload wraps outgoing
 * bytes in a SerAerialPacket, and seraerialShutdown hides and disposes the frame, so it needs
 * seraerialInit to have run first.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.Logging;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/*
 * Measures the LQI in relation to the node position.
 */
public class RangeCheckPlugin extends SerAerialPlugin {

	/* convert an int to a little-endian byte array */
	public static byte[] intToBytes(int the_int) {
		byte[] bytes = new byte[4];
		// Only the low eight bits of each shift are kept, so the arithmetic and logical shifts
		// give the same byte and negative ints convert as well; 0x01020304 becomes {0x04, 0x03,
		// 0x02, 0x01}.
		bytes[3] = (byte) (the_int >> 24);
		bytes[2] = (byte) (the_int >>> 16);
		bytes[1] = (byte) (the_int >>> 8);
		bytes[0] = (byte) the_int;
		return bytes;
	}

	/* convert a little-endian byte array to an int */
	public static int bytesToInt(byte[] the_bytes) {
		int value = 0;
		// Each byte is masked with 0xFF so a negative byte does not sign-extend over the higher
		// bits; {0x04, 0x03, 0x02, 0x01} yields 0x01020304, and an array shorter than four
		// elements throws ArrayIndexOutOfBoundsException.
		int i = (((((value |= the_bytes[3] & 0xFF) << 8) | (the_bytes[2] & 0xFF)) << 8 | (the_bytes[1] & 0xFF)) << 8)
				| (the_bytes[0] & 0xFF);

		return i;

	}
	
	static Category log = Logging.get(RangeCheckPlugin.class);
	
	private Frame frame;
	NodeConfigPanel configPanel;
	NodeController nodeController;
	NodeInfoList nodeList;
	private NodeListFile nodeStore;
	private ExcelExporter dataset;
	private JPanel panel;
	boolean ready;

	public final void sendPayload(byte[] payload, int dest) {
		SerAerialPacket pkt = new SerAerialPacket();

		pkt.setContent(payload);
		// The length always matches the payload array, and the source address is fixed at 1799 for
		// every packet this plugin sends.
		pkt.setLen(payload.length);
		pkt.setDest(dest);
		pkt.setSrc(1799);

		seraerialTransmit(pkt);
	}

	@Override
	public String getDescription() {
		return "Measurement of the LQI in relation to the node position";
	}

	@Override
	public String getName() {
		return "RangeCheck";
	}

	@Override
	public void seraerialInit() {
		this.nodeStore = new NodeListFile("nodelist.xml");
		this.dataset = new ExcelExporter();

		this.nodeList = this.nodeStore.readNodeList();
		
		this.nodeList.refreshList();

		this.nodeList.setPrototypeCellValue("ID:XXX - Date: XXXXXXXXXXX");
		this.nodeList.setVisibleRowCount(25);

		this.configPanel = new NodeConfigPanel(this.nodeList);

		this.nodeController = new NodeController(this.nodeList, this.dataset,
				this.nodeStore, this, this.configPanel);

		getTabItem("RangeCheck");
		Composite composite = getTabContainer(false);
		composite.setLayout(new FillLayout());
		
		/* embed an AWT frame in an SWT composite */
		Composite cp = new Composite(composite, SWT.EMBEDDED);		
		cp.setLayout(new FillLayout());
		this.frame = SWT_AWT.new_Frame(cp);
		this.frame.setLayout(new BorderLayout());
		this.panel = new JPanel();
		this.panel = this.configPanel.createPanel(this.nodeController, this.frame);
		this.frame.add(this.panel, BorderLayout.CENTER);

	}

	@Override
	public void seraerialHandlePacket(SerAerialPacket packet) {
		// run is called directly rather than on a new thread, so handling finishes before this
		// method returns.
		new PacketHandler(this, packet).run();
	}

	@Override
	public void seraerialHandleConfirm(SerAerialPacket forwarded) {
	}

	@Override
	public void seraerialShutdown() {
		/* stop the gui and close the window */
		this.frame.setVisible(false);
		this.frame.dispose();
	}

}
