package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action that clears the curves and the csv-file.
 * 
 * 
 */
public final class ClearCurvesAction extends Action
{

	// Member Variables.
	private DataManager plotter = null;

	/**
	 * Constructor. It stores the graphical plotter.
	 */
	public ClearCurvesAction(DataManager plotter)
	{
		this.plotter = plotter;

		setText("Clear curves");
		setToolTipText("Clear curves and csv-file");
		setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
	}

	/**
	 * Run method called by the GUI. It resets all curves of the DataManager.
	 */
	public final void run()
	{
		// The action does nothing when it was built without a plotter.
		if (plotter != null)
		{
			plotter.resetDevice(null);
		}
	}
}
