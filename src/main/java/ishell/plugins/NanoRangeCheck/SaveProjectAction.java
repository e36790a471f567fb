/*
 * Asks the user for a target file in a save dialog and passes it to the owner plugin's
 * saveProject.
 */
package ishell.plugins.NanoRangeCheck;

import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public final class SaveProjectAction extends Action
{
	private NanoRangeCheckPlugin owner;

	public SaveProjectAction(NanoRangeCheckPlugin owner)
	{
		this.owner = owner;
		setText("Save Project");
		setToolTipText("Save Project File");
		setImageDescriptor(IconTheme.lookupDescriptor("document-save-as"));
	}

	@Override
	public final void run()
	{
		FileDialog dialog = new FileDialog(owner.container.getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.properties", "*" });
		// open returns null when the dialog is cancelled, and then nothing is saved.
		String path = dialog.open();
		if (path != null)
		{
			try
			{
				owner.saveProject(new File(path));
			}
			catch (Exception e)
			{
				// An exception from saving is logged with the path and not rethrown, so run never
				// fails.
				Logging.get(this).error("Project file " + path + ": " + e, e);
			}
		}
	}
}
