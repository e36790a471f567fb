/*
 * Handles an SWT event by running a new MessageEditorAction on the owning DetailsPanel, then
 * refreshing that panel's view.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EditMessageListener implements Listener
{
	/** Parental DetailsPanel instance */
	private DetailsPanel owner;
	
	EditMessageListener(DetailsPanel owner)
	{
		this.owner = owner;
	}	
	public final void handleEvent(Event ev)
	{
		(new MessageEditorAction(owner)).run();
		owner.updateView();
	}	
}
