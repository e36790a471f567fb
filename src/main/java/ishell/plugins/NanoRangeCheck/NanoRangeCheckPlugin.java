/*
 * Provides a tab where the user lists nodes, picks one and records range measurements for it from
 * device packets. init builds the widgets and asks for packet type 0x4d. receivePacket runs on the
 * device's thread; while the state is Recording it parses each 20-byte packet, adds a RangeRecord
 * to nodeSelected, updates that node's packet count and average, and refreshes the table on the UI
 * thread. toggleRecording switches between Waiting and Recording, and the receiving side stops
 * itself through ToggleRecordingTask once packetTarget valid ranges are counted. nodeList and the
 * table rows are kept in the same order, and refreshTable relies on that; saveProject and
 * openProject write and read the node list as a Properties file.
 */
package ishell.plugins.NanoRangeCheck;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Category;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Plugin for RangeCheck of Nanotron modules
 */
public class NanoRangeCheckPlugin extends Plugin
{
  private static Category log = Logging.get(NanoRangeCheckPlugin.class);
  /**
   * Holds the four toolbar actions that init adds: new project, open, save and clear.
   */
  private ActionHolder toolbarActions;
  /**
   * Starts in Waiting. Packets received in Waiting only reset the counters. Read by the device's
   * thread, set on the UI thread.
   */
  volatile NanoRangeCheckState state = NanoRangeCheckState.Waiting;
  /**
   * The tab's container, or null before init and after shutdown. receivePacket reaches the UI
   * thread through its display.
   */
  Composite container = null;
  NodeEntry sequenceNode;
  /**
   * Default node with id "Tag" and type "Nanotron", filled in by the constructor.
   */
  NodeEntry nodeNone;
  /**
   * The node that receivePacket adds records and results to. It is read on the device's thread
   * while the state is Recording.
   */
  NodeEntry nodeSelected;
  private StyledText statusText = null;
  private CLabel projectNameLabel;
  private Text projectNameText;
  private CLabel dateLabel;
  private Text dateText;
  private CLabel descriptionLabel;
  private Text descriptionText;
  private CLabel projectFileLabel;
  private Text projectFileText;
  private CLabel projectPathLabel;
  private Text projectPathText;
  private CLabel fileNamesLabel;
  private Text fileNamesText;
  TableViewer nodeViewer;
  Button addNodeButton = null;
  Button deleteNodeButton = null;
  Button selectNodeButton;
  Button startRecordButton;
  Button resetNodeButton;
  Button editNodeButton;
  Button saveButton;
  /**
   * Number of valid ranges after which receivePacket ends the recording. It is the packet slider's
   * selection times 100, so 1000 at start.
   */
  int packetTarget;
  /**
   * The time slider's selection times 30, read as seconds by the time label, so 0 to 300.
   */
  int timeLimit;
  Scale timeScale;
  Label timeLabel;
  Scale packetScale;
  Label packetLabel;
  /**
   * Count of non-negative ranges in the current recording. The device's thread writes it in
   * receivePacket and the UI thread writes it in toggleRecording.
   */
  private int receivedCount;
  /**
   * Sum of the ranges counted in receivedCount. The running average is this sum divided by
   * receivedCount.
   */
  private Double recordedRangeSum;
  private Listener buttonListener; 
  /**
   * Its getNodes() is a Vector whose index i matches table row i, so every add or remove must be
   * done on both.
   */
  NodeList nodeList;

  /**
   * Constructs the plugin
   */
  public NanoRangeCheckPlugin()
  {
    super();
    toolbarActions = new ActionHolder(this);
    nodeNone = new NodeEntry();
    // This default node's id and type are set here; its other fields keep NodeEntry's empty
    // defaults.
    nodeNone.setNodeId("Tag"); 
    nodeNone.setType("Nanotron");
    sequenceNode = new NodeEntry();
    nodeList = new NodeList();
    receivedCount = 0;
    recordedRangeSum = 0.0d;
    // The range packets come from the device (type 0x4D); the PacketSimulator is not started, so
    // its made-up packets do not mix into a recording. receivePacket runs outside the UI thread,
    // so widget work there has to go through syncExec.
  }

  /**
   * Get description
   * 
   * @return description
   */
  @Override
  public String getDescription()
  {
    return "RangeCheck for Nanotron Modules";
  } // getDescription

  /**
   * Get short name
   * 
   * @return short name
   */
  @Override
  public String getName()
  {
    return "Nanotron RangeCheck";
  } // getName

  /**
   * Initialize plugin
   * 
   * @return array of interested packet type ids
   */
  @Override
  public int[] init()
  {
    // The tab is looked up by getName(), so the tab name and that string must match.
    this.getTabItem(getName()).setImage(IconTheme.lookup("network-wireless"));
    this.container = this.getTabContainer(true);
    // Two columns: the node sequence group on the left and the measurement container on the right.
    this.container.setLayout(new GridLayout(2, false));
    this.addToolBarAction(toolbarActions.newProjectAction);
    this.addToolBarAction(toolbarActions.openAction);
    this.addToolBarAction(toolbarActions.saveAction);
    this.addToolBarAction(toolbarActions.clearAction);
    
    // group - node sequence configuration
    Group nodeSequenceGroup = new Group(this.container, SWT.NONE);
    nodeSequenceGroup.setLayout(new GridLayout(2, false));
    nodeSequenceGroup.setText("Node sequence configuration");
    nodeSequenceGroup.setLayoutData(new GridData(GridData.FILL_VERTICAL));
    
    // group - measurement configuration ->start
	    Composite measurementContainer = new Group(this.container, SWT.NONE);
	    measurementContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
	    measurementContainer.setLayout(new GridLayout(1, false));

	    // table area inside the node sequence group
	    Composite tableArea = new Composite(nodeSequenceGroup, SWT.NONE);
	    tableArea.setLayoutData(new GridData(GridData.FILL_BOTH));
	    tableArea.setLayout(new FillLayout());
	
	    // measurement configuration group inside measurementContainer
	    Group measurementConfigurationArea = new Group(measurementContainer, SWT.NONE);
	    measurementConfigurationArea.setLayout(new GridLayout(2, false));
	    measurementConfigurationArea.setText("Measurement configuration");
        measurementConfigurationArea.setLayoutData(new GridData(GridData.FILL_BOTH));    
    
	    // status text group inside measurementContainer
	    Group statusTextArea = new Group(measurementContainer, SWT.NONE);
	    statusTextArea.setLayoutData(new GridData(GridData.FILL_BOTH));
	    statusTextArea.setLayout(new FillLayout());
	    statusTextArea.setText("Status text");
	    // Registers Courier New 10 under the key "monospace", which the status text then reads
	    // back from the registry.
	    FontRegistry fontRegistry = new FontRegistry(this.container.getDisplay());
	    fontRegistry.put("monospace", new FontData[]
	                                               { new FontData("Courier New", 10, SWT.NORMAL) });
	    this.statusText = new StyledText(statusTextArea, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER
	                                                                 | SWT.H_SCROLL | SWT.V_SCROLL);
	    // Ctrl+A selects the whole status text, which stays read-only so it can only be selected
	    // and copied.
	    this.statusText.setKeyBinding(SWT.CTRL | 'a', ST.SELECT_ALL);
	    this.statusText.setTabs(8);
	    this.statusText.setFont(fontRegistry.get("monospace"));
	    this.statusText.setLayout(new FillLayout());
	    //initialize the table in the node sequence configuration area
	    
	    this.nodeViewer = new TableViewer(tableArea, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL);
	    nodeViewer.getTable().setHeaderVisible(true);
	    nodeViewer.getTable().setLinesVisible(true);
	    
	    TableColumn idColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    idColumn.setText("Node ID");
	    idColumn.pack();
	
	    TableColumn typeColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    typeColumn.setText("Type");
	    typeColumn.pack();
	    // Column 1 (Type) gets a fixed 75 pixel width after pack, since its header alone would be
	    // narrower.
	    nodeViewer.getTable().getColumn(1).setWidth(75);
	    TableColumn macAddressColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    macAddressColumn.setText("MacAddress");
	    macAddressColumn.pack();

	    TableColumn realRangeColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    realRangeColumn.setText("Real Range");
	    realRangeColumn.pack();

	    TableColumn avgRangeColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    avgRangeColumn.setText("Avg. Range");
	    avgRangeColumn.pack();

	    TableColumn packetCountColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    packetCountColumn.setText("Packets");
	    packetCountColumn.pack();

	    TableColumn statusColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    statusColumn.setText("Status");
	    statusColumn.pack();

	    TableColumn savedColumn = new TableColumn(nodeViewer.getTable(), SWT.NONE);
	    savedColumn.setText("Saved");
	    savedColumn.pack();

        // button area
        GridLayout gridLayout = new GridLayout(1, false);
        
        Composite buttonArea = new Composite(nodeSequenceGroup, SWT.NONE);
        buttonArea.setLayout(gridLayout);
        buttonArea.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
     
        // add new element button
        this.addNodeButton = new Button(buttonArea, SWT.PUSH);
        GridData addNodeButtonSize = new GridData(GridData.FILL_HORIZONTAL);
        addNodeButton.setLayoutData(addNodeButtonSize);
        addNodeButton.setEnabled(true);
        addNodeButton.setText("Add new Node");

        // delete element button
        this.deleteNodeButton = new Button(buttonArea, SWT.PUSH);
        GridData deleteNodeButtonSize = new GridData(GridData.FILL_HORIZONTAL);
        deleteNodeButton.setLayoutData(deleteNodeButtonSize);
        deleteNodeButton.setEnabled(true);
        deleteNodeButton.setText("Delete Node");

        // edit element button
        this.editNodeButton = new Button(buttonArea, SWT.PUSH);
        GridData editNodeButtonSize = new GridData(GridData.FILL_HORIZONTAL);
        editNodeButton.setLayoutData(editNodeButtonSize);
        editNodeButton.setEnabled(true);
        editNodeButton.setText("Edit Node");

        // adds Slider - packet count number 
        this.packetScale = new Scale(buttonArea, SWT.CENTER | SWT.HORIZONTAL | SWT.MULTI | SWT.BEGINNING);
        packetScale.setMaximum(50);
        packetScale.setMinimum(0);
        packetScale.setPageIncrement(5);
        packetScale.setSelection(10);
        
        this.packetLabel = new Label(buttonArea, SWT.TOP);
        packetLabel.setText("Packets to receive: "+ String.valueOf(this.packetScale.getSelection()*100));
        // The target is the slider position times 100: position 10 gives 1000 packets, and the
        // range runs from 0 to 5000.
        packetTarget = this.packetScale.getSelection()*100;
        
        packetScale.addListener(SWT.Selection, new PacketCountSliderListener(this));
        
        // adds Slider - timeout 
        this.timeScale = new Scale(buttonArea, SWT.HORIZONTAL);
        timeScale.setMaximum(10);
        timeScale.setMinimum(0);
        timeScale.setPageIncrement(1);
        timeScale.setSelection(0);
        timeLimit = this.timeScale.getSelection()*30;
        
        this.timeLabel = new Label(buttonArea, SWT.TOP);
        // The selection times 30 is a number of seconds, shown as minutes:seconds; selection 3
        // gives 90 s, shown as "1:30".
        int minutes = this.timeScale.getSelection()*30/60;
        int seconds = this.timeScale.getSelection()*30%60;
        timeLabel.setText("Time: "+ String.valueOf(minutes)+":"+String.valueOf(seconds) );             
        timeScale.addListener(SWT.Selection, new TimeoutSliderListener(this));
            
        // select element button
        this.selectNodeButton = new Button(buttonArea, SWT.PUSH);
        GridData selectNodeButtonSize = new GridData(GridData.FILL_HORIZONTAL);
        selectNodeButton.setLayoutData(selectNodeButtonSize);
        selectNodeButton.setEnabled(true);
        selectNodeButton.setText("Select Node");

        // start record button
        this.startRecordButton = new Button(buttonArea, SWT.PUSH);
        GridData recordButtonSize = new GridData(GridData.FILL_HORIZONTAL);
        startRecordButton.setLayoutData(recordButtonSize);
        // Start Record starts disabled, unlike the other buttons.
        startRecordButton.setEnabled(false);
        startRecordButton.setText("Start Record");

        // reset element button
        this.resetNodeButton = new Button(buttonArea, SWT.PUSH);
        GridData resetNodeButtonSize = new GridData(GridData.FILL_HORIZONTAL);
        resetNodeButton.setLayoutData(resetNodeButtonSize);
        resetNodeButton.setEnabled(true);
        resetNodeButton.setText("Reset Node");

        // save element button
        this.saveButton = new Button(buttonArea, SWT.PUSH);
        GridData saveButtonSize = new GridData(GridData.FILL_HORIZONTAL);
        saveButton.setLayoutData(saveButtonSize);
        saveButton.setEnabled(true);
        saveButton.setText("Save node data");
        
        // A single NodeTableListener, which gets the plugin, handles the selection events of all
        // seven buttons.
        buttonListener = new NodeTableListener(this);
        addNodeButton.addListener(SWT.Selection, buttonListener);
        deleteNodeButton.addListener(SWT.Selection, buttonListener);
        editNodeButton.addListener(SWT.Selection, buttonListener);
        selectNodeButton.addListener(SWT.Selection, buttonListener);
        startRecordButton.addListener(SWT.Selection, buttonListener);
        saveButton.addListener(SWT.Selection, buttonListener); 
        resetNodeButton.addListener(SWT.Selection, buttonListener); 

	 // adds measuring configuration area components to the group "measurementConfiguration": labels
	    // (left) and values (right)
	    // measurement configuration labels and elements
	    // project name label
	    this.projectNameLabel = new CLabel(measurementConfigurationArea, SWT.NONE);
	    projectNameLabel.setSize(300, SWT.DEFAULT);
	    projectNameLabel.setAlignment(SWT.RIGHT);
	    projectNameLabel.setText("Project name:");
	
	    this.projectNameText = new Text(measurementConfigurationArea, SWT.BORDER);
	    GridData projectNameSize = new GridData(GridData.FILL_HORIZONTAL);
	    projectNameText.setLayoutData(projectNameSize);
	
	    // date label
	    this.dateLabel = new CLabel(measurementConfigurationArea, SWT.NONE);
	    dateLabel.setSize(300, SWT.DEFAULT);
	    dateLabel.setAlignment(SWT.RIGHT);
	    dateLabel.setText("Date:");
	
	    this.dateText = new Text(measurementConfigurationArea, SWT.NONE);
	    GridData dateSize = new GridData(GridData.FILL_HORIZONTAL);
	    dateText.setLayoutData(dateSize);
	    // Not editable: it shows today's date as yyyy-MM-dd. saveProject writes it and openProject
	    // restores it.
	    dateText.setEditable(false);
	    Date date = new Date();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    dateFormat.setTimeZone(TimeZone.getDefault());
	    dateText.setText(dateFormat.format(date));
	
	    // description label
	    this.descriptionLabel = new CLabel(measurementConfigurationArea, SWT.NONE);
	    descriptionLabel.setSize(300, SWT.DEFAULT);
	    descriptionLabel.setAlignment(SWT.RIGHT);
	    descriptionLabel.setText("Description:");
	
	    this.descriptionText = new Text(measurementConfigurationArea, SWT.BORDER);
	    GridData descriptionSize = new GridData(GridData.FILL_HORIZONTAL);
	    descriptionText.setLayoutData(descriptionSize);
	
	    // project file label
	    this.projectFileLabel = new CLabel(measurementConfigurationArea, SWT.NONE);
	    projectFileLabel.setSize(300, SWT.DEFAULT);
	    projectFileLabel.setAlignment(SWT.RIGHT);
	    projectFileLabel.setText("Project file:");
	
	    this.projectFileText = new Text(measurementConfigurationArea, SWT.BORDER);
	    GridData projectFileSize = new GridData(GridData.FILL_HORIZONTAL);
	    projectFileText.setLayoutData(projectFileSize);
	
	    // project path label
	    this.projectPathLabel = new CLabel(measurementConfigurationArea, SWT.NONE);
	    projectPathLabel.setSize(300, SWT.DEFAULT);
	    projectPathLabel.setAlignment(SWT.RIGHT);
	    projectPathLabel.setText("Project path:");
	
	    this.projectPathText = new Text(measurementConfigurationArea, SWT.BORDER);
	    GridData projectPathSize = new GridData(GridData.FILL_HORIZONTAL);
	    projectPathText.setLayoutData(projectPathSize);
	
	    // file names label
	    this.fileNamesLabel = new CLabel(measurementConfigurationArea, SWT.NONE);
	    fileNamesLabel.setSize(300, SWT.DEFAULT);
	    fileNamesLabel.setAlignment(SWT.RIGHT);
	    fileNamesLabel.setText("File names:");
	
	    this.fileNamesText = new Text(measurementConfigurationArea, SWT.BORDER);
	    GridData fileNamesSize = new GridData(GridData.FILL_HORIZONTAL);
	    fileNamesText.setLayoutData(fileNamesSize);
	
	    log.debug("NanoRangeCheck init done");

	    // The packet type ids this plugin wants; receivePacket is called for these.
	    return new int[]
	                  { 0x4d };
    }

	/**
	 * Must run on the UI thread; receivePacket calls it through RefreshTableTask and syncExec. It
	 * walks the table rows and reads nodeList at the same index.
	 */
	final void refreshTable()
	  {
	    // Status "selected" paints a row green, "Recording" red and the empty status white, all
	    // compared ignoring case. Any other status keeps the row's previous background.
	    Color busy = nodeViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_RED);
	    Color selected = nodeViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_GREEN);
	    Color free = nodeViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_WHITE);
	    String saved;
	    for (int i = 0; i < nodeViewer.getTable().getItems().length; i++)
	    {
	      // The Saved column shows "OK" only for nodes whose saved flag is set; toggleRecording
	      // clears that flag at both start and stop.
	      if (((NodeEntry) nodeList.getNodes().get(i)).isSaved())
	      {
	        saved = "OK";
	      }
	      else
	      {
	        saved = "";
	      }
	      if (((NodeEntry) nodeList.getNodes().get(i)).getStatus().equalsIgnoreCase("selected"))
	      {
	        nodeViewer.getTable().getItem(i).setBackground(selected);
	      }
	      if (((NodeEntry) nodeList.getNodes().get(i)).getStatus().equalsIgnoreCase("Recording"))
	      {
	        nodeViewer.getTable().getItem(i).setBackground(busy);
	      }
	      if (((NodeEntry) nodeList.getNodes().get(i)).getStatus().equalsIgnoreCase(""))
	      {
	        nodeViewer.getTable().getItem(i).setBackground(free);
	      }
	      nodeViewer.getTable().getItem(i).setText(new String[]
	      { ((NodeEntry) nodeList.getNodes().get(i)).getNodeId(), ((NodeEntry) nodeList.getNodes().get(i)).getType(),
	          ((NodeEntry) nodeList.getNodes().get(i)).getMacString(),
	          ((NodeEntry) nodeList.getNodes().get(i)).getRealRange().toString(),
	          ((NodeEntry) nodeList.getNodes().get(i)).getAvgRange().toString(),
	          ((NodeEntry) nodeList.getNodes().get(i)).getPacketCount().toString(),
	          ((NodeEntry) nodeList.getNodes().get(i)).getStatus(), saved });
	    }
	  }

	/**
	 * New Project: empty project fields, today's date and no nodes.
	 */
	final void newProject()
	{
	    // The date is reset to today, while the other project fields are emptied.
	    Text[] fields = { projectNameText, descriptionText, projectFileText, projectPathText, fileNamesText };
	    for (Text field : fields)
	      field.setText("");
	    dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	    // The list and the table rows are both emptied, which keeps them the same length for
	    // refreshTable.
	    nodeList.getNodes().clear();
	    nodeViewer.getTable().removeAll();
	}

	/**
	 * Clear Data: drops the recorded results of every node, as Reset Node does for the selected rows.
	 */
	final void clearData()
	{
	    // Status, id, type, MAC and real range are kept, so a selected node stays selected and can
	    // be recorded again.
	    for (Object o : nodeList.getNodes())
	    {
	      NodeEntry node = (NodeEntry) o;
	      node.setSaved(false);
	      node.setAvgRange(0.0d);
	      node.setPacketCount(0);
	      // Each node gets a new empty Vector, so any earlier reference to the old records Vector
	      // no longer changes with the node.
	      node.setRecords(new Vector());
	    }
	    refreshTable();
	}

	/**
	 * The project file is a java.util.Properties text file: name, date, description, files (the
	 * project fields), nodes (their count) and for each node i: node.i.id, node.i.type, node.i.mac
	 * (hex, most significant byte first) and node.i.range. The project file and path fields take the
	 * file's name and folder.
	 */
	final void saveProject(File file) throws IOException
	{
	    Properties p = new Properties();
	    p.setProperty("name", projectNameText.getText());
	    p.setProperty("date", dateText.getText());
	    p.setProperty("description", descriptionText.getText());
	    p.setProperty("files", fileNamesText.getText());
	    // The count lets openProject loop over node.0 up to node.(count-1) without searching the
	    // keys.
	    p.setProperty("nodes", String.valueOf(nodeList.getNodes().size()));
	    for (int i = 0; i < nodeList.getNodes().size(); i++)
	    {
	      NodeEntry node = (NodeEntry) nodeList.getNodes().get(i);
	      p.setProperty("node." + i + ".id", node.getNodeId());
	      p.setProperty("node." + i + ".type", node.getType());
	      // The first eight MAC bytes are read as one big-endian long and written as 16
	      // zero-padded hex digits. A MAC of fewer than eight bytes makes ByteBuffer throw
	      // BufferUnderflowException.
	      p.setProperty("node." + i + ".mac", String.format("%016x", java.nio.ByteBuffer.wrap(node.getMacAddress().getMacBytes()).getLong()));
	      p.setProperty("node." + i + ".range", node.getRealRange().toString());
	    }
	    FileOutputStream out = new FileOutputStream(file);
	    // Properties.store writes the comment line and the current time as comment lines, then
	    // every key=value pair with its special characters escaped.
	    p.store(out, "Nanotron RangeCheck project");
	    out.close();
	    // The file and path fields are set only after store has succeeded; an IOException leaves
	    // them unchanged.
	    projectFileText.setText(file.getName());
	    projectPathText.setText(file.getAbsoluteFile().getParent());
	}

	/**
	 * Reads a file written by saveProject: the project fields and the node list (without results).
	 */
	final void openProject(File file) throws IOException
	{
	    Properties p = new Properties();
	    FileInputStream in = new FileInputStream(file);
	    // Keys missing from the file fall back to empty strings for the project fields and to 0
	    // nodes.
	    p.load(in);
	    in.close();
	    projectNameText.setText(p.getProperty("name", ""));
	    dateText.setText(p.getProperty("date", ""));
	    descriptionText.setText(p.getProperty("description", ""));
	    fileNamesText.setText(p.getProperty("files", ""));
	    projectFileText.setText(file.getName());
	    projectPathText.setText(file.getAbsoluteFile().getParent());
	    // The list and table are cleared before the nodes are read. If a node key is missing or
	    // malformed, the exception leaves the nodes read so far in place, and the table is not
	    // refreshed.
	    nodeList.getNodes().clear();
	    nodeViewer.getTable().removeAll();
	    for (int i = 0; i < Integer.parseInt(p.getProperty("nodes", "0")); i++)
	    {
	      NodeEntry node = new NodeEntry();
	      node.setNodeId(p.getProperty("node." + i + ".id"));
	      node.setType(p.getProperty("node." + i + ".type"));
	      // The MAC is parsed as an unsigned 64-bit hex value, the form saveProject writes.
	      // Parsing as signed would reject values whose top bit is set.
	      node.setMacAddress(new MacAddress(Long.parseUnsignedLong(p.getProperty("node." + i + ".mac"), 16)));
	      node.setRealRange(Double.valueOf(p.getProperty("node." + i + ".range")));
	      nodeList.getNodes().add(node);
	      // One empty row per node keeps the table rows and list entries the same in number;
	      // refreshTable fills in the text.
	      new TableItem(nodeViewer.getTable(), SWT.NONE);
	    }
	    refreshTable();
	}

    /**
     * Shutdown plugin
     */
    @Override
    public void shutdown()
    {
        // Disposing the container also disposes every widget created in init. The null check makes
        // repeated calls harmless. A recording ends with its widgets.
        if (this.container != null)
        {
            this.container.dispose();
        }

        this.container = null;
        // A packet that arrives after shutdown meets Waiting, which only resets the counters and
        // touches no widget, so the nulled container is not used.
        state = NanoRangeCheckState.Waiting;
    } // shutdown

    /**
     * Receive data packet.
     * 
     * @param packet
     *            data packet
     */
    @Override
    public void receivePacket(MessagePacket packet)
    {
        // Runs on the caller's thread, the device's reader, not the SWT UI thread.
        byte[] content = packet.getContent();
        String message;

        switch (state)
        {
          case Waiting:
            // clear statistics
            receivedCount = 0;
            recordedRangeSum = 0.0d;
            break;
          case Recording:
            // The limit is checked before the packet is read, so the packet after the target is
            // dropped. With target 1000, the 1001st packet stops the recording. A target of 0
            // stops the recording at the first packet.
            if (receivedCount >= packetTarget)
            {
              // syncExec blocks this thread until the UI thread has run the task, and the task
              // stops only if the state is still Recording.
              container.getDisplay().syncExec(new ToggleRecordingTask(this));
              return;
            }

            // Only a 20-byte content is parsed: source MAC from offset 0, destination MAC from
            // offset 8, range from offset 16. Any other length, or no content, is logged and
            // changes nothing.
            if (content != null && content.length == 20)
            {
              MacAddress src = new MacAddress(content, 0);
              MacAddress dst = new MacAddress(content, 8);

              double range = Tools.restoreFloat(content, 16);
              message = "Range = " + String.format(Locale.US, "%.2f", range) + " meter from src[" + src + "] -> dst["
                  + dst + "]";
              // Each parsed range is also appended to the serial monitor plugin's output.
              pluginManager.getSerialMonitorPlugin().append(message);
              // The arguments follow the constructor's order: destination, then source. The node's
              // real range is stored as the expected range and the parsed value as the measured
              // one.
              RangeRecord record = new RangeRecord(dst, src, nodeSelected.getNodeId(), "unknown",
                  nodeSelected.getRealRange(), range);
              // A negative range is still stored as a record but is not counted or averaged. For
              // ranges 2.0, -1.0 and 4.0 the count is 2, the average 3.0 and there are 3 records.
              if (range >= 0)
              {
                receivedCount++;
                recordedRangeSum += range;
              }
              nodeSelected.setPacketCount(receivedCount);
              // The count and the average are written to the node on every parsed packet, so the
              // table shows progress while recording goes on.
              nodeSelected.setAvgRange(recordedRangeSum / receivedCount);
              nodeSelected.getRecords().add(record);
              log.debug(message);

              // Refreshes the table after each packet. Since syncExec waits for the UI thread, a
              // busy UI slows this thread's intake.
              container.getDisplay().syncExec(new RefreshTableTask(this));
            }
            else
            {
              log.warn("Skipping packet. Expected packet length is " + 20 + ", but it is: "
                  + (content != null ? content.length : -1));
            }
            break;
        }
    }

	public final void toggleRecording()
	  {
	    // Finds the first node whose status is "selected" or "Recording", ignoring case. The first
	    // case starts a recording on it; the second stops one.
	    int index = -1;
	    for (int i = 0; i < nodeList.getNodes().size(); i++)
	    {
	      if (((NodeEntry) nodeList.getNodes().elementAt(i)).getStatus().equalsIgnoreCase("selected")
	          || ((NodeEntry) nodeList.getNodes().elementAt(i)).getStatus().equalsIgnoreCase("Recording"))
	      {
	        index = i;
	        break;
	      }
	    }
	    if (index == -1)
	    {
	      log.debug("No Node selected");
	    }
	    else if (index >= 0)
	    {
	      NodeEntry selectedNode;
	
	      switch (state)
	      {
	        // Starting locks the reset, save and select buttons so the recorded node cannot
	        // change, then clears the counters before the state lets packets count.
	        case Waiting:
	          selectedNode = (NodeEntry) nodeList.getNodes().elementAt(index);
	          selectedNode.setStatus("Recording");
	          selectedNode.setSaved(false);
	          this.resetNodeButton.setEnabled(false);
	          this.saveButton.setEnabled(false);
	          this.selectNodeButton.setEnabled(false);
	          this.startRecordButton.setText("Stop Recording");
	
	          // clear statistics
	          receivedCount = 0;
	          recordedRangeSum = 0.0d;
	          state = NanoRangeCheckState.Recording;
	          break;
	        case Recording:
	          // Prints the number of ranges counted before the stop; the node keeps the count and
	          // average already written to it.
	          System.out.println("Recording...." + receivedCount);
	
	          this.startRecordButton.setText("Start Record");
	          // Going back to Waiting first means the packets that follow only reset the counters
	          // and no longer add records to the node.
	          state = NanoRangeCheckState.Waiting;
	
	          this.resetNodeButton.setEnabled(true);
	          this.saveButton.setEnabled(true);
	          this.selectNodeButton.setEnabled(true);
	
	          ((NodeEntry) nodeList.getNodes().elementAt(index)).setStatus("Selected");
	          ((NodeEntry) nodeList.getNodes().elementAt(index)).setSaved(false);
	          break;
	        // None changes no node or button and only logs, but the table is still refreshed
	        // below.
	        case None:
	          log.debug("No Node selected");
	          break;
	      }
	      // Runs on the UI thread, since toggleRecording is reached from a button or from
	      // ToggleRecordingTask through syncExec.
	      refreshTable();
	    }
	  }
}
