package ishell.plugins.NanoRangeCheck;

import ishell.gui.MacAddressEditor;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Dialog for entering the ID, type, MAC address and range of a node. */
public final class RangeDialog extends Dialog
{

	/** The ok button. */
	Button okButton;

	/** The cancel button. */
	Button cancelButton;

	/** The entry. */
	NodeEntry entry;

	/** The content composite. */
	private Composite contentComposite;

	/** The ID group. */
	private Group idGroup;

	/** The ID text. */
	Text idText;

	private Group typeGroup;
	/** The type text. */
	Text typeText;

	/** The range group. */
	private Group rangeGroup;

	/** The range text. */
	Text rangeText;
	
	/** The field for the mac address */
	MacAddressEditor macAddressField;
	
	/** variables needed to automatize the measure process */
	
	double lastRange;
	
	/**
	 * The listener reads the first colon-separated value here, and the range loop starts from it.
	 */
	double firstRange;
	
	/**
	 * Added to the range on each loop step. It must be positive.
	 */
	double stepRange;
	
	
	/** The entries collected by the dialog. */
	Vector results = new Vector();

	/**
	 * Opens the RangeDialog.
	 * 
	 * @return the collected entries
	 */
	public final Vector openDialog()
	{
		
		// Base shell
		Shell shell = new Shell(getParent(),
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Modal: other windows of the parent are blocked until this shell is closed. It is sized to
		// its content before it opens.
		shell.setText(getText());

		shell.setLayout(new GridLayout(1, true));

		// Composite for content
		contentComposite = new Composite(shell, SWT.NONE);
		// The content grabs the spare space. The buttons sit below it in a two-column row.
		contentComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		contentComposite.setLayout(new GridLayout(1, true));

		// Separate area for buttons and Composite
		Composite comp = new Composite(shell, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		idGroup = new Group(contentComposite, SWT.NONE);
		idGroup.setLayout(new GridLayout(1, false));
		idGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		idGroup.setText("ID"); //$NON-NLS-1$

		idText = new Text(idGroup, SWT.BORDER);
		idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The entry's node ID, type, MAC address and real range pre-fill the fields, so none may
		// be null. getRealRange().toString() needs a value.
		idText.setText(entry.getNodeId());

		typeGroup = new Group(contentComposite, SWT.NONE);
		typeGroup.setLayout(new GridLayout(1, false));
		typeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		typeGroup.setText("Type"); //$NON-NLS-1$

		typeText = new Text(typeGroup, SWT.BORDER);
		typeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		typeText.setText(entry.getType());

		/* Mac Address */

		macAddressField = new MacAddressEditor(contentComposite, "MacAddress");
		macAddressField.setMacAddress(entry.getMacAddress());

		rangeGroup = new Group(contentComposite, SWT.NONE);
		rangeGroup.setLayout(new GridLayout(1, false));
		rangeGroup
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rangeGroup.setText("Range (meter)");

		rangeText = new Text(rangeGroup, SWT.BORDER);
		rangeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rangeText.setText(entry.getRealRange().toString());


		okButton = new Button(comp, SWT.PUSH);
		okButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		okButton.setText("Ok");

		cancelButton = new Button(comp, SWT.PUSH);
		cancelButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		cancelButton.setText("Cancel");
		
		
		OkCancelListener oCL = new OkCancelListener(this, shell);
		okButton.addListener(SWT.Selection, oCL);
		cancelButton.addListener(SWT.Selection, oCL);


		shell.pack();
		shell.open();

		Display display = getParent().getDisplay();
		// Runs the event loop itself, so openDialog blocks until the listener closes the shell.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		// results is never cleared here, so a second call on the same dialog returns earlier
		// entries too.
		return results;
	}

	/**
	 * Instantiates a new RangeDialog.
	 * 
	 * @param shell
	 *            the shell
	 */
	public RangeDialog(Shell shell)
	{
		super(shell);
		// Gives the fields a default entry to pre-fill from. setEntry can replace it before
		// opening.
		this.entry = new NodeEntry();


	}

	/**
	 * Gets the entry.
	 * 
	 * @return the entry
	 */
	public final NodeEntry getEntry()
	{
		return entry;
	}

	/**
	 * Sets the entry.
	 */
	public final void setEntry(NodeEntry entry)
	{
		this.entry = entry;
	}
}
