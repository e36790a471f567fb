/*
 * Runs a new ReloadTask synchronously for the owning DetailsPanel each time the listened event
 * fires.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ReloadButtonListener implements Listener
{
	
	private DetailsPanel owner;
	
	ReloadButtonListener(DetailsPanel owner)
	{
		this.owner = owner;
	}
	
	public final void handleEvent(Event ev)
	{
		(new ReloadTask(owner)).run();
	}
}
