/*
 * On each event runs a new MessageHistoryRemoveAction on the owning DetailsPanel, then calls
 * updateView on that panel.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RemoveHistoryListener implements Listener 
{
	/** Parental DetailsPanel instance */
	private DetailsPanel owner;
	
	RemoveHistoryListener(DetailsPanel owner)
	{
		this.owner = owner;
	}	
	public final void handleEvent(Event ev)
	{
		(new MessageHistoryRemoveAction(owner)).run();
		owner.updateView();
	}
}
