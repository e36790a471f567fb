/*
 * JFace action whose run delegates to the owner plugin's newProject; its label, tooltip and theme
 * icon are set once in the constructor.
 */
package ishell.plugins.NanoRangeCheck;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

public final class NewProjectAction extends Action
{
	private NanoRangeCheckPlugin owner;

	public NewProjectAction(NanoRangeCheckPlugin owner)
	{
		this.owner = owner;
		setText("New Project");
		setToolTipText("New Project");
		setImageDescriptor(IconTheme.lookupDescriptor("appointment-new"));
	}

	@Override
	public final void run()
	{
		owner.newProject();
	}
}
