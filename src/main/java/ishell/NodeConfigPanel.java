/*
 * Builds the Swing panel for node configuration: a labelled field table, two rows of six buttons,
 * a sequence panel sized to the node list, a log area and the node list itself. All buttons and
 * the node list's mouse events go to one NodeController. The constructor only stores the node
 * list. createPanel must run before getNodeTable, getInfoPanel or appendLog, because those fields
 * stay null until then.
 */
package ishell;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class NodeConfigPanel {
	
	private JPanel panel;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	private FieldGrid nodeTable;
	private ButtonPanel configButtons;
	private ButtonPanel nodeButtons;
	
	private NodeInfoList deviceView;
	private NodeSequencePanel infoPanel;
	
	/**
	 * Only stores the list; no components exist until createPanel is called.
	 */
	public NodeConfigPanel (NodeInfoList nodeList) {
		this.deviceView = nodeList;
	}
	
	public final FieldGrid getNodeTable() {
		return this.nodeTable;
	}
	
	public final NodeSequencePanel getInfoPanel() {
		return this.infoPanel;
	}
	
	public final void appendLog(String s) {
		// Prepends the new line so the newest entry is on top. For example, appending "a" and then
		// "b" leaves "b\na\n".
		String oldText = textArea.getText();
		oldText = s +"\n"+ oldText;
		textArea.setText(oldText);
		// Moves the caret to 0 so the scroll pane shows the top, where the newest line is.
		textArea.setCaretPosition(0);
	}
	
	public final JPanel createPanel(NodeController nc, Frame frame) {
		
		/**
		 * 
		 * Node Configuration
		 * 
		 */
		
		panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		// One constraints object is reused for every component. GridBagLayout.setConstraints
		// copies it, so each component's values must be set before the next reassignment.
		GridBagConstraints gc = new GridBagConstraints();
		panel.setLayout(gbl);
		
		//Labels are used as headers for the node table and the
		//text fields are used for the functional description
		
		nodeTable = new FieldGrid(14);
		
		// The indices 0 to 13 fill the 14 slots requested from FieldGrid.
		nodeTable.setLabel(0, "NodeID");
		nodeTable.setLabel(1, "NodeType");
		nodeTable.setLabel(2, "NodeAddr");
		nodeTable.setLabel(3, "X-Coord");
		nodeTable.setLabel(4, "Y-Coord");
		nodeTable.setLabel(5, "Z-Coord");
		nodeTable.setLabel(6, "Transmitting Power-Min");
		nodeTable.setLabel(7, "Transmitting Power-Max");
		nodeTable.setLabel(8, "ID of next Node");
		nodeTable.setLabel(9, "Type of Antenna");
		nodeTable.setLabel(10, "ChannelHoppingMode");
		nodeTable.setLabel(11, "Frequency");
		nodeTable.setLabel(12, "Number of Packets");
		nodeTable.setLabel(13, "Description");
		
		// Labels are set before buildPanel is called, and field texts after it.
		JPanel nodeTablePanel = nodeTable.buildPanel(400, 200);
		
		// Each field starts with a German hint describing what belongs in that column.
		nodeTable.setField(0, "ID des Knoten");
		nodeTable.setField(1, "ChipTyp");
		nodeTable.setField(2, "Adresse(Mac) des Knotens (Dezimal)");
		nodeTable.setField(3, "X-Koordinate des Knoten");
		nodeTable.setField(4, "Y-Koordinate des Knoten");
		nodeTable.setField(5, "Z-Koordinate des Knotens");
		nodeTable.setField(6, "minimale Powerstufe");
		nodeTable.setField(7, "maximale Powerstufe");
		nodeTable.setField(8, "ID des nachfolgende Knotens");
		nodeTable.setField(9, "Antennentyp");
		nodeTable.setField(10, "ChannelHopping: 0 normal, 1 zeitgesteuert");
		nodeTable.setField(11, "Start-Channel");
		nodeTable.setField(12, "Anzahl der zu sendenen Pakete");
		nodeTable.setField(13, "Beschreibung der Messung (vor 'write File' ausf\u00fcllen)");
		
		// The grid is three columns wide. The node table and config buttons sit in column 1, the
		// node list and its buttons in column 2, and the spacer in column 0.
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 1;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gbl.setConstraints(nodeTablePanel, gc);
		
		panel.add(nodeTablePanel);
		
		//creates and sets configuration Buttons
		
		this.configButtons = new ButtonPanel(6);
		// All six buttons share the same NodeController as their handler.
		configButtons.configureButton(0, "config Node", nc);
		configButtons.configureButton(1, "start Test", nc);
		configButtons.configureButton(2, "get Data", nc);
		configButtons.configureButton(3, "write File", nc);
		configButtons.configureButton(4, "delete Flash", nc);
		configButtons.configureButton(5, "Reset", nc);
		
		JPanel configButtonPanel = configButtons.createPanel(0);
		
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gbl.setConstraints(configButtonPanel, gc);
		
		panel.add(configButtonPanel);
		
		// Sized from the node count at the moment createPanel runs.
		infoPanel = new NodeSequencePanel(deviceView.nodeCount());
		
		JPanel sequencePanel = infoPanel.createPanel();
		
		// Row 2 spans all three columns beneath both tables.
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 3;
		gc.gridheight = 1;
		gbl.setConstraints(sequencePanel, gc);
		
		panel.add(sequencePanel);
		
		//Functionality to display the log
		this.textArea = new JTextArea();
		this.textArea.setLineWrap(true);
		this.textArea.setWrapStyleWord(true);
		this.scrollPane = new JScrollPane(this.textArea);
		this.scrollPane.setPreferredSize(new Dimension(600, 120));
		
		// Row 3, also spanning all three columns, holds the log.
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 3;
		gc.gridheight = 1;
		gbl.setConstraints(this.scrollPane, gc);
		
		panel.add(this.scrollPane);
		
		
		//add an empty panel to provide spacing
		
		JPanel emptyPanel = new JPanel();
		emptyPanel.setPreferredSize(new Dimension(10, 60));
		
		// The spacer fills column 0 across rows 0 and 1, to the left of the node table and config
		// buttons.
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 2;
		gbl.setConstraints(emptyPanel, gc);
		
		panel.add(emptyPanel);
		
		/**
		 * 
		 * Node Table
		 * 
		 */
		
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 2;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		
		//sets listener for the deviceView is covered by NodeController
		deviceView.addMouseListener(nc);
		
		// The node list is itself a component, so it is placed in the grid directly.
		gbl.setConstraints(deviceView, gc);
		
		panel.add(deviceView);
		
		/**
		 * set maintable buttons
		 */
		
		//creates and sets node Buttons for the Nodetable
		
		nodeButtons = new ButtonPanel(6);
		nodeButtons.configureButton(0, "Load Node", nc);
		nodeButtons.configureButton(1, "Save Node", nc);
		nodeButtons.configureButton(2, "New Node", nc);
		nodeButtons.configureButton(3, "Delete Node", nc);
		nodeButtons.configureButton(4, "Add NodeAdr", nc);
		nodeButtons.configureButton(5, "Nodelist", nc);
		
		// This is the second button row, with the same layout as the config row, placed under the
		// node list.
		JPanel nodeButtonPanel = nodeButtons.createPanel(1);
		
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 2;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gbl.setConstraints(nodeButtonPanel, gc);
		
		panel.add(nodeButtonPanel);
		
		return panel;
	}

}
