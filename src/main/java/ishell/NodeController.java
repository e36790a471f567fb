package ishell;

import ishell.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import org.apache.log4j.Category;

/**
 * Handles the NodeConfigPanel buttons and clicks in the node list, keeping the form, the node
 * chain and the stored list in step.
 */
public class NodeController implements ActionListener, MouseListener{

	private static Category logger = Logging.get(NodeController.class); 
	
	private NodeConfigPanel view;

	private NodeInfoList nodeList;
	private NodeListFile store;
	private ExcelExporter xlsWriter;
	private NodeInfo currentNode;
	private NodeInfo nextNode;
	private RangeCheckPlugin sender;
	
	/**
	 * Suffix for the Excel file name. Starts at 0 for each controller, so names restart at
	 * versuch000.xls, and it advances only after a save.
	 */
	private int fileCounter;
	
	/**
	 * This class is the controller for all actions in the NodeConfigPanel
	 * - writing Nodes and Flash
	 * - start Test
	 * - write File
	 * - change Node Info
	 * - delete Node
	 * - Reset
	 * 
	 * @param nodeList
	 * @param xlsWriter
	 * @param store
	 * @param sender
	 * @param view
	 */
	public NodeController(NodeInfoList nodeList, ExcelExporter xlsWriter, NodeListFile store, RangeCheckPlugin sender,
			NodeConfigPanel view) {
		this.nodeList = nodeList; 
		this.store = store;
		this.xlsWriter = xlsWriter;
		this.sender = sender;
		
		this.view = view;
		fileCounter = 0;
	}

	/**
	 * @return The currently selected Node within the GUI
	 */
	public final NodeInfo getCurrentNode() {
		return currentNode;
	}

	private void showMessage(String msg) {
		view.appendLog(msg);
	}

	/**
	 * sends a command to a specified node
	 * 
	 * @param cmd 		the command to send
	 * @param address	the address of the node to which the command should be sent
	 */
	private void sendCommand(String cmd, int address) {
		//send command to address
		Byte tmpCmd = Byte.parseByte(cmd);
		// The payload is the single command byte. Byte.parseByte throws NumberFormatException for
		// text outside -128..127.
		byte[] payload = new byte[1];
		//payload bauen
		payload[0] = tmpCmd;
		//payload senden
		sender.sendPayload(payload, address);
	}

	

	/**
	 * This Method puts the Nodename and all other details in the coresponding
	 * Textfield
	 * 
	 * @param node - The Node to use
	 */
	private void showNode(NodeInfo node) {

		FieldGrid nodeTable = view.getNodeTable();
		nodeTable.setField(0, Integer.toString(node.getNodeId()));
		nodeTable.setField(1, node.getNodeType());
		nodeTable.setField(2, Integer.toString(node.getAddress()));
		nodeTable.setField(3, Integer.toString(node.getXCoord()));
		nodeTable.setField(4, Integer.toString(node.getYCoord()));
		nodeTable.setField(5, Integer.toString(node.getZCoord()));
		nodeTable.setField(6, Integer.toString(node.getMinTxPower()));
		nodeTable.setField(7, Integer.toString(node.getMaxTxPower()));
		//in case if Node is last in the chain
		if (node.getNext() != null) {
			nodeTable.setField(8, Integer.toString(node.getNext().getNodeId()));
		} else {
			// -1 means no next node. "Save Node" reads -1 back as a request to clear the link.
			nodeTable.setField(8, "-1");
		}
		nodeTable.setField(9, Integer.toString(node.getAntennaType()));
		nodeTable.setField(10, Integer.toString(node.getChannelHoppingMode()));
		nodeTable.setField(11, Integer.toString(node.getFrequency()));
		nodeTable.setField(12, Integer.toString(node.getPackageNumber()));
	}

	
	
	/**
	 * The Action Listener
	 * treats all Commands fired by the Buttons in the GUI
	 */
	public void actionPerformed(ActionEvent e) {
		NodeInfo n;

		String cmd = e.getActionCommand();
		FieldGrid nodeTable = view.getNodeTable();

		// Each branch is a separate if on the button's action command, so only the branch whose
		// text matches runs.
		if (cmd == "Load Node") {
			// put Node Information in Textfields
			n = currentNode = nodeList.getNode(nodeList.getSelectedIndex());
			showNode(n);
			showMessage("node with ID " + Integer.toString(n.getNodeId())
					+ " loaded");
		}
		if (cmd == "Save Node") {
			if (currentNode != null) {
				NodeInfo tmpNode;
				tmpNode = currentNode;
				// update the Node in the Node List
				try {
					// Fields are applied to the node in order. If a later field fails to parse,
					// the earlier ones stay changed and the list is not written.
					tmpNode.setNodeId(Integer.valueOf(nodeTable.getField(0)));
					tmpNode.setNodeType(String.valueOf(nodeTable.getField(1)));
					tmpNode.setAddress(Integer.valueOf(nodeTable.getField(2)));
					tmpNode.setAntennaType(Integer.valueOf(nodeTable
							.getField(9)));

					// -1 clears the link. Any other value must be the id of an existing node.
					if (Integer.valueOf(nodeTable.getField(8)) == -1) {
						tmpNode.setNext(null);

					} else {
						int nextNodeId = Integer.valueOf(nodeTable.getField(8));
						
						NodeInfo next;
						if ((next = nodeList.findNodeById(nextNodeId)) != null && !reaches(next, tmpNode)) {
							
							tmpNode.setNext(next);

							view.getInfoPanel().showSequence(tmpNode, next);

						} else {
							// For an unknown id, or one whose chain leads back to this node, the field
							// falls back to the current next node's id, or -1, and the remaining
							// fields are still saved.
							int addr = -1;
							if (tmpNode.getNext() != null) {
								addr = tmpNode.getNext().getNodeId();
							}
							nodeTable.setField(8,
									Integer.toString(addr));

							showMessage("**ERROR** - NextNodeID is wrong!");

						}
					}

					
					tmpNode.setMinTxPower(Integer.valueOf(nodeTable
							.getField(6)));
					tmpNode.setMaxTxPower(Integer.valueOf(nodeTable
							.getField(7)));
					tmpNode.setChannelHoppingMode(Integer.valueOf(nodeTable
							.getField(10)));
					tmpNode.setFrequency(Integer.valueOf(nodeTable.getField(11)));
					tmpNode.setPackageNumber(Integer.valueOf(nodeTable
							.getField(12)));

					tmpNode.setXCoord(Integer.valueOf(nodeTable.getField(3)));
					tmpNode.setYCoord(Integer.valueOf(nodeTable.getField(4)));
					tmpNode.setZCoord(Integer.valueOf(nodeTable.getField(5)));
					// The list is written only after every field has parsed.
					store.writeNodeList(nodeList);
					showMessage("node with ID "
							+ Integer.toString(tmpNode.getNodeId())
							+ " updated");
				} catch (NumberFormatException e1) {
					showMessage("**ERROR** - Wrong Input");
				}

			} else {
				// create new node and save it

				NodeInfo tmpNode = new NodeInfo();
				try {
					tmpNode.setNodeId(Integer.valueOf(nodeTable.getField(0)));
					tmpNode.setNodeType(String.valueOf(nodeTable.getField(1)));
					tmpNode.setAddress(Integer.valueOf(nodeTable.getField(2)));
					tmpNode.setAntennaType(Integer.valueOf(nodeTable
							.getField(9)));
					tmpNode.setMinTxPower(Integer.valueOf(nodeTable
							.getField(6)));
					tmpNode.setMaxTxPower(Integer.valueOf(nodeTable
							.getField(7)));
					tmpNode.setChannelHoppingMode(Integer.valueOf(nodeTable
							.getField(10)));
					tmpNode.setFrequency(Integer.valueOf(nodeTable.getField(11)));
					tmpNode.setPackageNumber(Integer.valueOf(nodeTable
							.getField(12)));
					tmpNode.setXCoord(Integer.valueOf(nodeTable.getField(3)));
					tmpNode.setYCoord(Integer.valueOf(nodeTable.getField(4)));
					tmpNode.setZCoord(Integer.valueOf(nodeTable.getField(5)));
					// A next id typed into the form is ignored here. The link comes from nextNode,
					// set by the last "Add NodeAdr", which may be null.
					if (Integer.valueOf(nodeTable.getField(8)) != -1) {
						showMessage("please enter NextNode later");

					}
					tmpNode.setNext(nextNode);
					nodeList.addNode(tmpNode);
					store.writeNodeList(nodeList);
					showMessage("node  with ID "
							+ Integer.toString(tmpNode.getNodeId()) + " saved");
				} catch (NumberFormatException e1) {
					showMessage("**ERROR** - Wrong Input");
				}

			}
		}

		// user wants to create a new node
		if (cmd == "New Node") {
			// The new id is the highest existing id plus one, and the form gets default values.
			nodeTable.setField(0, Integer.toString(nodeList.getMaxNodeId() + 1));
			nodeTable.setField(1, "JN5139");
			nodeTable.setField(2, "0");
			nodeTable.setField(3, "0");
			nodeTable.setField(4, "0");
			nodeTable.setField(5, "0");
			nodeTable.setField(6, "0");
			nodeTable.setField(7, "0");
			nodeTable.setField(8, "-1");
			nodeTable.setField(9, "0");
			nodeTable.setField(10, "1");
			nodeTable.setField(11, "11");
			nodeTable.setField(12, "30");

			// no node loaded at the moment that means the user wants to create
			// a
			// new node
			currentNode = null;

		}
		if (cmd == "Delete Node") {
			/*
			 * delete Node from the Node List
			 */
			// Choose the Index of the Node to be deleted
			int index = nodeList.getSelectedIndex();

			// remove the Node with the specified Index
			nodeList.removeNode(index);
			// The removal is written to the file straight away.
			store.writeNodeList(nodeList);

			showMessage("node deleted");

		}

		if (cmd == "Add NodeAdr") {
			/*
			 * add NodeID to specified Node is used to build a Table
			 */
			NodeInfo tmpNode;
			// Choose the Index of the Node to be edited
			int index = nodeList.getSelectedIndex();

			// get the selected node from the Node List
			tmpNode = nodeList.getNode(index);
			// A node must already be loaded into currentNode. Comparing ids stops a node from
			// being linked to itself.
			if (tmpNode.getNodeId() != currentNode.getNodeId()) {
				if (!view.getInfoPanel().isValidSequence(currentNode, tmpNode)
						&& !reaches(tmpNode, currentNode)) {
					nextNode = tmpNode;

					currentNode.setNext(nextNode);
					view.getInfoPanel().showSequence(currentNode, nextNode);
					nodeTable.setField(8,
							Integer.toString(nextNode.getNodeId()));
					showMessage("node with ID "
							+ Integer.toString(currentNode.getNodeId())
							+ " has next Node "
							+ Integer.toString(nextNode.getNodeId()));

				} else {

					showMessage("***ERROR*** Wrong Sequence - Possible the same node twice");
				}

			} else {

				showMessage("***ERROR*** Node = NextNode");
			}

		}

		// Needs a loaded node. Parse errors here are not caught.
		if (cmd == "config Node") {
			/*
			 * Write Data to single Node (also delete Flash in Node)
			 */
			// update the infos of the current node
			currentNode.setMinTxPower(Integer.valueOf(nodeTable.getField(6)));
			currentNode.setMaxTxPower(Integer.valueOf(nodeTable.getField(7)));
			currentNode.setFrequency(Integer.valueOf(nodeTable.getField(11)));

			currentNode.setPackageNumber(Integer.valueOf(nodeTable
					.getField(12)));

			// Erases the node's flash (same command as "delete Flash") before the configuration
			// payload is sent.
			sendCommand("66", currentNode.getAddress());

			/*
			 * payload[0]:	Flag
			 * payload[1]:	Freq
			 * payload[2]: 	min Tx Power
			 * payload[3]: 	next high
			 * payload[4]:	next low
			 * payload[5]:	packages high
			 * payload[6]:	packages low
			 * payload[7]:  p match
			 * payload[8]:  n match
			 * payload[9]:  HOP MODE
			 */
			Byte flag_1 = 0;
			Byte freq_2 = 1;
			Byte mintx_3 = 2;
			Byte next_high_4 = 3;
			Byte next_low_5 = 4;
			Byte packages_high_6 = 5;
			Byte packages_low_7 = 6;
			Byte p_match_8 = 7;
			Byte n_match_9 = 8;
			Byte hopmode_10 = 9;
			
			Byte tmpFlag = Byte.parseByte("11");
			// Fields 6, 7, 10 and 11 must fit a signed byte (-128..127), otherwise
			// NumberFormatException propagates out of the listener.
			Byte tmpMinTx = Byte.parseByte(nodeTable.getField(6));
			Byte tmpMaxTx = Byte.parseByte(nodeTable.getField(7));
			Byte tmpFreq = Byte.parseByte(nodeTable.getField(11));
			Byte tmpHopMode = Byte.parseByte(nodeTable.getField(10));

			// payload bauen
			byte[] payload = new byte[10];
			payload[flag_1] = tmpFlag;
			payload[freq_2] = tmpFreq;
			payload[mintx_3] = tmpMinTx;
			payload[hopmode_10] = tmpHopMode;

			/*
			 * In this case, the node configured is the last one from the List
			 * so we set the next address to 0; so too when it has no next node
			 * (e.g. after Reset) whatever the form still shows
			 */
			if (nodeTable.getField(8).equals("-1") || currentNode.getNext() == null) {
				Byte tmpNext = Byte.parseByte("0");
				payload[next_high_4] = tmpNext;
				payload[next_low_5] = tmpNext;

				// Index 1 goes to the high slot and index 0 to the low slot. With a low-byte-first
				// array, the default 30 packages gives high 0, low 30.
				byte[] packages = RangeCheckPlugin.intToBytes(currentNode
						.getPackageNumber());
				payload[packages_high_6] = packages[1];
				payload[packages_low_7] = packages[0];

				// The match slots carry the min and max Tx power from the form.
				payload[p_match_8] = tmpMinTx;
				payload[n_match_9] = tmpMaxTx;

				// payload senden
				sender.sendPayload(payload, currentNode.getAddress());

				showMessage("node with ID "
						+ Integer.toString(currentNode.getNodeId()) + "("
						+ Integer.toString(currentNode.getAddress())
						+ ") is last Node ");

			} else {
				// The payload carries the next node's radio address, not its id.
				byte[] nextAddress = RangeCheckPlugin
						.intToBytes(currentNode.getNext().getAddress());
				payload[next_high_4] = nextAddress[1];
				payload[next_low_5] = nextAddress[0];

				byte[] packages = RangeCheckPlugin.intToBytes(currentNode
						.getPackageNumber());
				payload[packages_high_6] = packages[1];
				payload[packages_low_7] = packages[0];

				payload[p_match_8] = tmpMinTx;
				payload[n_match_9] = tmpMaxTx;

				// payload senden
				sender.sendPayload(payload, currentNode.getAddress());

				showMessage("node with ID "
						+ Integer.toString(currentNode.getNodeId()) + "("
						+ Integer.toString(currentNode.getAddress())
						+ ") has been configurated with NextNode-Address "
						+ Integer.toString(currentNode.getNext().getAddress()));

			}

		}

		if (cmd == "get Data") {
			/*
			 * asks the current node for its data
			 */
			sendCommand("33", currentNode.getAddress());

			showMessage("node with ID "
					+ Integer.toString(currentNode.getNodeId())
					+ " has been asked for data");

		}

		if (cmd == "delete Flash") {
			/*
			 * delete the flash of the node
			 */
			sendCommand("66", currentNode.getAddress());
			showMessage("flash on node "
					+ Integer.toString(currentNode.getNodeId())
					+ " has been erased");

		}

		if (cmd == "write File") {
			/*
			 * writes the Data to an Excel file named versuch + three digit
			 * file counter + .xls
			 */

			if (view != null && xlsWriter != null) {
				String file;
				// Zero-pads to three digits: 7 gives "007", 42 gives "042", 123 gives "123".
				// Values of 1000 and above are used unpadded.
				String counts = "00";
				counts = counts + fileCounter;
				if(fileCounter > 9 && fileCounter <= 99)
				{
					counts = "0" + fileCounter;
				}
				if(fileCounter > 99)
				{
					counts = String.valueOf(fileCounter);
				}
				file = "versuch" + counts + ".xls";

				xlsWriter.setFileName(file);

				showMessage("the xls-filename is " + xlsWriter.getFileName());

				showMessage("TextOfField: " + nodeTable.getField(13));

				// The text of field 13 and the counter are passed on to the sheet writer.
				xlsWriter.getDescriptionWriter().writeDescription(nodeTable.getField(13),
						""+fileCounter, view.getInfoPanel());
				showMessage("Creating Overview-Sheet...");
				logger.debug("Creating Overview");
				xlsWriter.fillOverview();
				showMessage("Overview-Sheet created");
				try {
					xlsWriter.save();
					fileCounter++;
					// Needs a loaded node for the message.
					showMessage("the xls-file for node with ID "
							+ Integer.toString(currentNode.getNodeId())
							+ " has been written");
				} catch (IOException e1) {
					showMessage("**ERROR** - Error while writing File - Try again");
				}

			} else {
				showMessage("**ERROR** - Error while writing File - Try again");
			}

		}

		if (cmd == "start Test") {
			/*
			 * Sends a Command to the first Node of a sequence. THe first Node
			 * must be specified in the Sequence
			 */
			if (view.getInfoPanel().getHead() != null && xlsWriter != null) {
				NodeInfo firstNode = view.getInfoPanel().getHead();

				Byte tmpCommand = Byte.parseByte("22");
				byte[] payload = new byte[1];
				payload[0] = tmpCommand;

				// set up a new workbook every time a test is started
				xlsWriter.setupWorkbook();

				NodeInfo node = view.getInfoPanel().getHead();

				// create a new sheet per Node
				do {
					// Walks the chain from the first node. It ends only at a node whose next is
					// null.
					node
							.setDetails(xlsWriter.newSheet("Node "
									+ Integer.toString(node.getNodeId())));
				} while ((node = node.getNext()) != null);
				// payload senden, starts the Test
				sender.sendPayload(payload, firstNode.getAddress());

				showMessage("node with ID "
						+ Integer.toString(firstNode.getNodeId())
						+ " has been started");
			} else {
				showMessage("**ERROR** - Error when starting Test - No Sequence specified");
			}

		}

		if (cmd == "Reset") {
			/*
			 * Reset System
			 */

			for (int i = 0; i < nodeList.nodeCount(); i++) {
				nodeList.getNode(i).setNext(null);

			}
			view.getInfoPanel().clearSequence();
			showMessage("RESET");

		}
	}

	/**
	 * True when the chain from start reaches node, so linking node to start would close a cycle.
	 * start Test walks the chain to its end; on a cycle it comes back to a node whose sheet exists
	 * and fails before anything is sent.
	 */
	private static boolean reaches(NodeInfo start, NodeInfo node) {
		for (NodeInfo runner = start; runner != null; runner = runner.getNext()) {
			if (runner == node) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does the same as "Load Node", but for the list entry under the pointer.
	 */
	public void mouseClicked(MouseEvent e) {

		NodeInfo n;
		int index = nodeList.locationToIndex(e.getPoint());
		// get Node at index index
		n = nodeList.getNode(index);
		currentNode = n;

		showNode(n);
		
		showMessage("node with ID " + Integer.toString(n.getNodeId())
				+ " loaded");

	}

	/**
	 * Empty handlers required by MouseListener.
	 */
	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}
	

}
