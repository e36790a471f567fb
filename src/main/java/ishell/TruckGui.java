package ishell;

import ishell.device.MacAddress;
import ishell.gui.MacAddressEditor;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.TimeDiff;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Builds the truck tab inside the plugin's container, which must already exist when this is
 * constructed.
 */
public class TruckGui 
{

	// ****************************************************************************************
	// 									Attributes
	// ****************************************************************************************

	private static Category log = Logging.get(TruckGui.class);

	/** Cross reference to plugin instance with GUI logic */
	TruckPlugin plugin = null;

	/** Tab item represented by this gui */
	private CTabItem tabItem = null;

	/** Container to work on */
	private Composite container = null;

	/** Field to put truck to set in */
	MacAddressEditor truckMacField = null;

	/** Field to put lock to associate with */
	MacAddressEditor lockMacField = null;

	/** Button to initiate association command */
	Button associateButton = null;

	/** Constant refresh timeout */
	TimeDiff refreshTimeout = new TimeDiff(500);

	/** Status text */
	StyledText statusText = null;

	/** Label to show status */
	Label truckStatusLabel = null;

	Label lockStatusLabel = null;

	/** Date instance used for message prepending */
	private Date now = new Date();


	// Timestamp formatter
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss.SSS");


	// ****************************************************************************************
	// 									Construction
	// ****************************************************************************************

	/**
	 * Main constructor
	 * 
	 * @param plugin the truck plugin this GUI belongs to
	 */
	public TruckGui(TruckPlugin plugin)
	{
		log.debug("New Tradav GUI plug-in instance");
		this.plugin = plugin;
		this.tabItem = plugin.getTabItem(plugin.getName());
		// The container belongs to the plugin; this GUI only lays it out and fills it.
		this.container = plugin.container;

		// assign icons
		tabItem.setImage(IconTheme.lookup("truck"));

		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create action instances
		AssociateAction associateAction = new AssociateAction(this);
		plugin.addToolBarAction(associateAction);

		/*** Content *******************************************************************/
		Group truckGroup = new Group(container, SWT.NONE);
		truckGroup.setLayout(new GridLayout(3, false));
		truckGroup.setText("Truck configuration");
		truckGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		truckMacField = new MacAddressEditor(truckGroup, "Truck MAC");
		lockMacField = new MacAddressEditor(truckGroup, "Lock MAC");	

		// These are default addresses that the user can edit before pressing Associate.
		truckMacField.setMacAddress(new MacAddress(0x5555));
		lockMacField.setMacAddress(new MacAddress(0x21));

		associateButton = new Button(truckGroup, SWT.NONE);
		associateButton.setText("Associate");
		// Pressing the button is handled by AssociateListener.
		associateButton.addListener(SWT.Selection, new AssociateListener(this));

		truckStatusLabel = new Label(truckGroup, SWT.NONE);
		truckStatusLabel.setText("----------------------------");

		lockStatusLabel = new Label(truckGroup, SWT.NONE);
		lockStatusLabel.setText("----------------------------");

		Group statusGroup = new Group(container, SWT.NONE);
		statusGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		statusGroup.setLayout(new FillLayout());
		statusGroup.setText("Status Text");

		// The registry is bound to this display, and the monospace font is taken from it below.
		FontRegistry fontRegistry = new FontRegistry(container.getDisplay());
		fontRegistry.put("monospace", new FontData[]{new FontData("Courier New", 10, SWT.NORMAL)});

		statusText = new StyledText(statusGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		// Ctrl+A selects all
		statusText.setKeyBinding(SWT.CTRL | 'a', ST.SELECT_ALL);
		statusText.setTabs(8);
		statusText.setFont(fontRegistry.get("monospace"));
		statusText.setLayout(new FillLayout());
		// This needs statusText to exist, so it must stay after the StyledText is created.
		appendStyledMessage("Init done", null);
	}	

	// ****************************************************************************************
	// 									User interface
	// ****************************************************************************************     


	final void refreshIfDue()
	{
		// This schedules a reload on the display thread only after the timeout, which was built
		// with 500, has expired. updateStatus restarts it.
		if(refreshTimeout.isTimeout())
			container.getDisplay().asyncExec(new StatusRefreshTask(this));
	}

	/**
	 * Raw message input for status text
	 * 
	 * @param msg Message to append
	 */
	public final void appendMessage(String msg)
	{
		appendStyledMessage(msg, null);
	}

	/** Append styled message to this instance */
	public final void appendStyledMessage(String msg, StyleRange styleRange)
	{
		// Reuses one Date and one SimpleDateFormat. SimpleDateFormat is not thread-safe, and the
		// StyledText needs the display thread, so this must be called only there.
		now.setTime(System.currentTimeMillis());
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(timestampFormat.format(now));
		buffer.append("] ");
		buffer.append(msg);
		buffer.append("\n");
		// apply style if provided
		if(styleRange != null)
		{
			// The range starts at the text length before the append and covers the whole line,
			// including the timestamp and newline. For example, with 40 existing chars and a
			// 29-char line, the range covers chars 40 to 68.
			styleRange.start = statusText.getText().length();
			styleRange.length = buffer.length();
			statusText.append(buffer.toString());
			statusText.setStyleRange(styleRange);		
		}
		else
		{
			statusText.append(buffer.toString());
		}
		// Moves the caret to the end and scrolls, so the newest line stays visible.
		statusText.setSelection(statusText.getCharCount(), statusText.getCharCount());
		statusText.showSelection();
	}	

	/** Refresh button and status labels from the pending association of the plugin */
	static void updateStatus(TruckGui gui)
	{
		// No pending association means idle, so the button is enabled again and both labels show
		// that the status is unknown.
		if(gui.plugin.association == null)
		{
			gui.associateButton.setText("Associate");
			gui.associateButton.setEnabled(true);
			gui.truckStatusLabel.setText("Status unknown");
			gui.lockStatusLabel.setText("Status unknown");
		}
		else
		{
			gui.associateButton.setText("Please wait");
			gui.associateButton.setEnabled(false);
			// The two labels follow the truck and lock confirmations separately.
			gui.truckStatusLabel.setText(gui.plugin.association.isTruckConfirmed() ? "Done" : "Waiting...");
			gui.lockStatusLabel.setText(gui.plugin.association.isLockConfirmed() ? "Done" : "Waiting...");
		}
		// Restarts the refresh timeout that refreshIfDue checks.
		gui.refreshTimeout.touch();
	}
}
