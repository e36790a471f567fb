/*
 * On every text modification runs the owning panel's changeHandler, then refreshes that panel with
 * updateView.
 */
package ishell;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class TextChangeListener implements ModifyListener
{
	/** Parental DetailsPanel instance */
	private DetailsPanel owner;
	
	TextChangeListener(DetailsPanel owner)
	{
		this.owner = owner;
	}	
	public final void modifyText(ModifyEvent ev)
	{
		owner.changeHandler.run();
		owner.updateView();
	}			
}
