package ishell.plugins.NanoRangeCheck;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action with the Clear Data label, tooltip and icon.
 */
public final class ClearDataAction extends Action
{
	public ClearDataAction()
	{
		setText("Clear Data");
		setToolTipText("Reset all preferences to default");
		setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
	}

	@Override
	public final void run()
	{
	}
}
