package ishell;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;

/**
 * This action stores the current message to the message history under a
 * title entered via a dialog.
 * 
 * 
 */
public final class MessageEditorAction extends Action
{
	private DetailsPanel view;

	protected MessageEditorAction(DetailsPanel view)
	{
		this.view = view;
	}

	/**
	 * This method asks for a title and stores the current message under it.
	 */
	public final void run()
	{
		// The current message is both the dialog's default and the value stored.
		String selectedMessage = view.messageField.getText();
		InputDialog dialog = new InputDialog(view.messageField.getShell(),
				"Message Title", "Please enter a message title",
				selectedMessage, new TitleValidator(view));
		// Cancel leaves the history untouched; TitleValidator decides which titles are accepted.
		if (dialog.open() == InputDialog.OK)
		{
			view.messages.put(dialog.getValue(), selectedMessage);
			view.historyCombo.add(dialog.getValue());
			view
					.setMapProperty("message_history", view.messages);
		}
	}

}
