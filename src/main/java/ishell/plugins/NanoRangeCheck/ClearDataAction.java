/*
 * JFace action whose run forwards to the owner plugin's clearData; its label, tooltip and theme
 * icon are set once in the constructor.
 */
package ishell.plugins.NanoRangeCheck;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

public final class ClearDataAction extends Action
{
	private NanoRangeCheckPlugin owner;

	public ClearDataAction(NanoRangeCheckPlugin owner)
	{
		this.owner = owner;
		setText("Clear Data");
		setToolTipText("Clear the recorded data of all nodes");
		setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
	}

	@Override
	public final void run()
	{
		owner.clearData();
	}
}
