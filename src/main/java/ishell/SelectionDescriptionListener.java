/*
 * Shows the stored description of the selected list item in the panel's description text.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SelectionDescriptionListener implements Listener
{
	/** Parental DetailsPanel instance */
	private DetailsPanel owner;
	
	SelectionDescriptionListener(DetailsPanel owner)
	{
		this.owner = owner;
	}	
	public final void handleEvent(Event ev)
	{
		String selection = owner.itemList.getItem(owner.itemList.getSelectionIndex());
		String description;
		// An item with no entry in descriptions leaves the text as it was instead of clearing it.
		if((description = (String) owner.descriptions.get(selection)) != null)
			owner.descriptionText.setText(description);		
	}
}
