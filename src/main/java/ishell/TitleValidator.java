/*
 * Input validator that returns an error text for a bad title and null to accept it. The checks run
 * in order: blank, separator characters, a colon in the panel's current message, then a duplicate
 * title.
 */
package ishell;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Accepts a title for the message history of a DetailsPanel. The history is stored as
 * "title,message:title,message" (PropertiesHelper), so neither may hold what separates them.
 */
final class TitleValidator implements IInputValidator
{
	private DetailsPanel owner;

	TitleValidator(DetailsPanel owner)
	{
		this.owner = owner;
	}

	public String isValid(String title)
	{
		if (title.trim().length() == 0)
			return "Please enter a title";
		if (title.indexOf(',') >= 0 || title.indexOf(':') >= 0)
			return "The title must not contain ',' or ':'";
		// The message field is checked here as well, because both parts are saved together; its
		// error appears in the title dialog.
		if (owner.messageField.getText().indexOf(':') >= 0)
			return "The message must not contain ':'";
		if (owner.messages.containsKey(title))
			return "There is a message with this title";
		return null;
	}
}
