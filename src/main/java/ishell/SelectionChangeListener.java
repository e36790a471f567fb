/*
 * Passes each selection change on to DeviceTable.updateSelection, ignoring what the event carries.
 */
package ishell;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class SelectionChangeListener implements ISelectionChangedListener 
{
	private DeviceTable table;
	
	// Constructor.
	SelectionChangeListener(DeviceTable table)
	{
		this.table = table;
	}

	public final void selectionChanged(SelectionChangedEvent sce) 
	{
		table.updateSelection();			
	}
};
