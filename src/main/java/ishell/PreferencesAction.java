/*
 * Menu and toolbar action that opens a new preferences dialog on the given shell each time it
 * runs.
 */
package ishell;

import ishell.gui.PreferencesDialog;
import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * Edit menu and toolbar action that opens the preferences dialog.
 */
public class PreferencesAction extends Action
{
	private Shell shell;

	public PreferencesAction(Shell shell)
	{
		super("&Preferences...");
		this.shell = shell;
		setToolTipText("Connection preferences");
		setImageDescriptor(IconTheme.lookupDescriptor("preferences-system"));
	}

	public void run()
	{
		// A new dialog is built on every run, and this action keeps no reference to it.
		new PreferencesDialog(shell).open();
	}
}
