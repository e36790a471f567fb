package ishell.plugins.NanoRangeCheck;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action with the Save Project label, tooltip and icon.
 */
public final class SaveProjectAction extends Action
{
	public SaveProjectAction()
	{
		setText("Save Project");
		setToolTipText("Save Project File");
		setImageDescriptor(IconTheme.lookupDescriptor("document-save-as"));
	}

	@Override
	public final void run()
	{
	}
}
