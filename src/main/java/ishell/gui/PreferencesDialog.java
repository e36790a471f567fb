/*
 * Preferences dialog for the device connection: serial or TCP/IP mode, the serial port, the server
 * address and port, a main node and a debug node list. The package-private fields serialMode,
 * serialPort, serverAddress, socketPort, mainNode and debugNodes start with the stored Settings
 * values when the object is built, and saveSettings reads those fields, not the widgets, so they
 * must hold the chosen values before it runs. saveSettings compares them with Settings to decide
 * whether MainWindow must switch connection. create() publishes the dialog in the static instance
 * field, which handleShellCloseEvent closes through.
 */
package ishell.gui;

import gnu.io.CommPortIdentifier;

import ishell.DebugNodeFilter;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.Enumeration;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public final class PreferencesDialog extends TitleAreaDialog {

    /**
     * serialButton and tcpButton are both SWT.TOGGLE buttons; only setConnectionType keeps exactly
     * one of them selected.
     */
    private Button serialButton;

    private Button tcpButton;

    Text serverAddressText;

    Spinner socketPortSpinner;

    Combo serialPortCombo;

    private CLabel serialPortLabel;

    private CLabel serverAddressLabel;

    private CLabel socketPortLabel;

    /**
     * The listener attached to serialPortCombo, kept so updatePortList can detach it before
     * attaching a new one.
     */
    private SelectionAdapter portSelectionListener;

    /**
     * Static and set in create(); handleShellCloseEvent closes whatever dialog this holds, so it
     * must run after create().
     */
    static PreferencesDialog instance = null;

    Text debugNodesText;
    
    Spinner mainNodeSpinner;

    CLabel debugNodesLabel;

    /**
     * Working copies read from Settings when the dialog object is built; saveSettings compares
     * them with the stored values.
     */
    int mainNode = Settings.instance().getInt(Settings.SettingsKey.main_node);
    
    Button okButton;

    Button cancelButton;

    String debugNodes = Settings.instance().get(Settings.SettingsKey.debug_nodes);

    String serialPort = Settings.instance().get(Settings.SettingsKey.serial_port);

    int socketPort = Settings.instance().getInt(Settings.SettingsKey.socket_port);

    String serverAddress = Settings.instance().get(Settings.SettingsKey.server_addr);

    /**
     * True only when the stored connection_type is exactly "serial"; any other value means socket
     * mode.
     */
    boolean serialMode = Settings.instance().get(Settings.SettingsKey.connection_type)
            .equals("serial");

    /**
     * Shared DebugNodeFilter: it checks the debug node text here and receives the saved main node
     * and debug nodes.
     */
    DebugNodeFilter nodeList = DebugNodeFilter.getInstance();

    /**
     * Constructor for the preferences dialog.
     * 
     * @param shell
     *            from which the preferences dialog is launched
     */
    public PreferencesDialog(Shell shell) {
        super(shell);
    }

    /**
     * Lets the preferences dialog listen to the ShellCloseEvent.
     */
    public final void handleShellCloseEvent() {

        // Check if there aren't any incorrect inputs
        if (nodeList.validate(debugNodesText.getText())) {
            // Closing the window with a valid list counts as a cancel; saveSettings is not called
            // on this path.
            setReturnCode(IDialogConstants.CANCEL_ID);
            instance.close();

        } else {
            // An invalid list keeps the dialog open behind an error box until the text is fixed.
            MessageBox box = new MessageBox(getShell(), SWT.ICON_ERROR
                    | SWT.OK);
            box.setText("Wrong input");
            box.setMessage("There is an error in the given debug nodes.");
            box.open();
        }
    }

    @Override
    public final void create() {
        super.create();
        setTitle("iShell Preferences");
        // Set after super.create(), so instance refers only to a dialog whose shell exists.
        instance = this;
    }

    @Override
    protected final Control createDialogArea(Composite parent) {
        // Every row sits in container, which stacks the two groups in one column.
        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);

        // This layout object is shared by container and both groups.
        GridLayout layoutSingleColumn = new GridLayout();
        layoutSingleColumn.numColumns = 1;
        layoutSingleColumn.makeColumnsEqualWidth = true;
        // Four columns fit the socket row: address label, address text, port label, port spinner.
        GridLayout layoutFourColumn = new GridLayout();
        layoutFourColumn.numColumns = 4;
        // Five columns fit the debug row: main node label, main node spinner, debug nodes label,
        // debug nodes text and the empty label that fills the rest.
        GridLayout layoutFiveColumns = new GridLayout();
        layoutFiveColumns.numColumns = 5;

        // Different grid data objects
        GridData dataField = new GridData();
        dataField.widthHint = 200;

        GridData dataPort = new GridData();
        dataPort.widthHint = 30;

        // One row layout for the serial, TCP and explanation rows; wrap is off, so each row stays
        // on one line.
        RowLayout rowFill = new RowLayout();
        rowFill.wrap = false;
        rowFill.justify = false;
        rowFill.pack = true;
        rowFill.spacing = 10;

        container.setLayout(layoutSingleColumn);

        // Different grouping's of the Site

        Group groupSerial = new Group(container, SWT.NONE);
        groupSerial.setText("Serial Preferences");
        groupSerial.setLayout(layoutSingleColumn);

        Group groupTCP = new Group(container, SWT.NONE);
        groupTCP.setText("TCP/IP Preferences");
        groupTCP.setLayout(layoutSingleColumn);

        // Composites for rows, making it possible to use different numbers of
        // columns
        Composite serialRow = new Composite(groupSerial, SWT.NONE);

        Composite tcpRow = new Composite(groupTCP, SWT.NONE);

        Composite socketRow = new Composite(groupTCP, SWT.NONE);

        Composite debugRow = new Composite(groupTCP, SWT.NONE);

        Composite explanationRow = new Composite(groupTCP, SWT.NONE);

        serialRow.setLayout(rowFill);

        tcpRow.setLayout(rowFill);

        socketRow.setLayout(layoutFourColumn);

        debugRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        debugRow.setLayout(layoutFiveColumns);

        explanationRow.setLayout(rowFill);

        serialButton = new Button(serialRow, SWT.TOGGLE);
        serialButton.setText("Use Serial");
        serialButton.addSelectionListener(new SerialButtonListener(this));

        serialPortLabel = new CLabel(serialRow, SWT.NONE);
        serialPortLabel.setText("COM-Port:");

        // READ_ONLY, so only ports listed by updatePortList can be chosen.
        serialPortCombo = new Combo(serialRow, SWT.READ_ONLY);

        tcpButton = new Button(tcpRow, SWT.TOGGLE);
        tcpButton.setText("Use TCP/IP");
        tcpButton.addSelectionListener(new TcpButtonListener(this));

        serverAddressLabel = new CLabel(socketRow, SWT.NONE);
        serverAddressLabel.setText("Server address:");

        serverAddressText = new Text(socketRow, SWT.BORDER);
        serverAddressText.setLayoutData(dataField);
        serverAddressText.setText(this.serverAddress);
        serverAddressText.addFocusListener(new ServerAddressFocusListener(this));

        socketPortLabel = new CLabel(socketRow, SWT.NONE);
        socketPortLabel.setText("Port:");

        socketPortSpinner = new Spinner(socketRow, SWT.BORDER);
        socketPortSpinner.setLayoutData(dataPort);
        // Limits the spinner to the TCP port range 0 to 65535.
        socketPortSpinner.setMinimum(0);
        socketPortSpinner.setMaximum(65535);
        socketPortSpinner.setSelection(this.socketPort);
        socketPortSpinner.addFocusListener(new SocketPortFocusListener(this));
        
        CLabel mainNodeCLabel = new CLabel(debugRow, SWT.NONE);
        mainNodeCLabel.setText("Main node:");
        
        mainNodeSpinner = new Spinner(debugRow, SWT.NONE);
        mainNodeSpinner.setMinimum(0);
        mainNodeSpinner.setMaximum(DebugNodeFilter.maxNodeId);
        // A stored value of 0 or less, or of more than maxNodeId, is shown as 0. The field itself is
        // reset too, so saving stores 0.
        if (mainNode <= 0 || mainNode > DebugNodeFilter.maxNodeId)
        	mainNode = 0;
        mainNodeSpinner.setSelection(mainNode);
        mainNodeSpinner.addSelectionListener(new MainNodeSelectionListener(this));
        
        // This local label only shows the caption; the field of the same name gets the separate
        // empty label created below.
        CLabel debugNodesLabel = new CLabel(debugRow, SWT.NONE);
        debugNodesLabel.setText("Debug nodes:");
        
        debugNodesText = new Text(debugRow, SWT.BORDER);
        debugNodesText.setLayoutData(new GridData(200, SWT.DEFAULT));
        // A stored list that fails validation is not shown, and the working copy becomes empty.
        if (nodeList.validate(this.debugNodes)) {

            debugNodesText.setText(this.debugNodes);

        } else
            this.debugNodes = "";

        debugNodesText.addFocusListener(new DebugNodesFocusListener(this));
        debugNodesText.addModifyListener(new InputValidationListener(this));

        // Filled with FILL_BOTH so it takes the space left in the five-column row.
        this.debugNodesLabel = new CLabel(debugRow, SWT.NONE);

        GridData dataLabel = new GridData(GridData.FILL_BOTH);
        this.debugNodesLabel.setLayoutData(dataLabel);

        CLabel explanationTitleLabel = new CLabel(explanationRow, SWT.NONE);
        explanationTitleLabel
                .setText("Type in the number of a Node (5),"
                        + " a Block of Nodes (5-12), * for all Nodes or let the field"
                        + " empty for no nodes. Seperate serveral entries by a Comma");

        // Runs after every widget exists, because setConnectionType touches them all; the port
        // list is filled only when the stored type is serial.
        if (Settings.instance().get(Settings.SettingsKey.connection_type).equals(
                "serial")) {
            setConnectionType(true);
            updatePortList();
        } else
            setConnectionType(false);

        return container;
    }

    protected final void createButtonsForButtonBar(Composite parent) {
        // OK is the default button (true), so Enter activates it.
        this.okButton = createButton(parent, IDialogConstants.OK_ID,
                "Ok", true);
        this.okButton.setEnabled(true);
        okButton.addSelectionListener(new SaveAndCloseListener(this));

        this.cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
                "Cancel", false);
        this.cancelButton.setEnabled(true);
        cancelButton.addSelectionListener(new CloseWindowListener(this));
    }

    final void updatePortList() {
        // The list is rebuilt from scratch, so repeated calls never duplicate entries.
        serialPortCombo.removeAll();
        // Enumerates the ports known to the gnu.io library at call time; non-serial ports are
        // skipped below.
        Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            CommPortIdentifier portId = (CommPortIdentifier) portList
                    .nextElement();
            // Show only SERIAL ports
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                serialPortCombo.add(portId.getName());
                if (portId.getName().equals(
                        Settings.instance().get(Settings.SettingsKey.serial_port))) {
                    // The matching port was just appended, so its index is count minus one; if it
                    // is the third serial port, index 2 is selected. With no match, nothing is
                    // selected.
                    serialPortCombo.select(serialPortCombo.getItemCount() - 1);
                }

            }
        }
        // Detaching the previous listener keeps exactly one selection listener on the combo across
        // calls.
        if (portSelectionListener != null) {
            serialPortCombo.removeSelectionListener(portSelectionListener);
        }
        portSelectionListener = new SerialPortSelectionListener(this);
        serialPortCombo.addSelectionListener(portSelectionListener);
    }

    final void setConnectionType(boolean serial) {
        // Enables only the widgets of the chosen mode; the main node and debug node fields belong
        // to TCP mode and are disabled for serial.
        this.serialButton.setSelection(serial);
        this.tcpButton.setSelection(!serial);
        this.serialPortCombo.setEnabled(serial);
        this.serverAddressText.setEnabled(!serial);
        this.socketPortSpinner.setEnabled(!serial);
        this.debugNodesText.setEnabled(!serial);
        this.mainNodeSpinner.setEnabled(!serial);
    }

    /**
     * Stores the chosen settings and changes the connection if the
     * connection settings differ from the stored ones.
     */
    static void saveSettings(PreferencesDialog dialog) {
        // Stays null when no connection change is needed.
        String newConnectionType = null;
        // The decision reads the old Settings values, so it must finish before the puts below
        // overwrite them.
        if (Settings.instance().get(Settings.SettingsKey.connection_type).equals("serial")) {
            if (dialog.serialMode) {
                // Serial to serial changes the connection only when the port differs.
                if (!Settings.instance().get(Settings.SettingsKey.serial_port).equals(dialog.serialPort)) {
                    newConnectionType = "serial";
                }
            } else {
                // Switching mode always reconnects, in either direction.
                newConnectionType = "socket";
            }
        } else if (dialog.serialMode) {
            newConnectionType = "serial";
        } else if (!Settings.instance().get(Settings.SettingsKey.server_addr).equals(dialog.serverAddress)
                || Settings.instance().getInt(Settings.SettingsKey.socket_port) != dialog.socketPort
                || Settings.instance().getInt(Settings.SettingsKey.main_node) != dialog.mainNode
                || !Settings.instance().get(Settings.SettingsKey.debug_nodes).equals(dialog.debugNodes)) {
            // Socket to socket reconnects when address, port, main node or debug nodes differ; a
            // stored port 1234 against a chosen 1235 gives "socket".
            newConnectionType = "socket";
        }
        // Every value is written even when nothing changed, so both modes' fields are stored
        // whatever mode is chosen.
        Settings.instance().put(Settings.SettingsKey.connection_type, dialog.serialMode ? "serial" : "socket");
        Settings.instance().put(Settings.SettingsKey.serial_port, dialog.serialPort);
        Settings.instance().put(Settings.SettingsKey.server_addr, dialog.serverAddress);
        Settings.instance().putInt(Settings.SettingsKey.socket_port, dialog.socketPort);
        Settings.instance().putInt(Settings.SettingsKey.main_node, dialog.mainNode);
        // The main node is pushed to the filter unconditionally, while the debug node list is
        // stored and applied only when it validates.
        dialog.nodeList.setMainNode(dialog.mainNode);
        if (dialog.nodeList.validate(dialog.debugNodes)) {
            Settings.instance().put(Settings.SettingsKey.debug_nodes, dialog.debugNodes);
            dialog.nodeList.setDebugNodes(dialog.debugNodes);
        }
        // The connection switch comes after all values are stored.
        if (newConnectionType != null) {
            MainWindow.changeConnectionType(newConnectionType);
        }
    }

    static void setOkReturnCode(PreferencesDialog dialog) {
        // setReturnCode is protected in the JFace Window class, so these static helpers let other
        // classes in the package set it.
        dialog.setReturnCode(IDialogConstants.OK_ID);
    }

    static void setCancelReturnCode(PreferencesDialog dialog) {
        dialog.setReturnCode(IDialogConstants.CANCEL_ID);
    }

}
