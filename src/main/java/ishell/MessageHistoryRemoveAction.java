package ishell;

import org.eclipse.jface.action.Action;

/**
 * Action to remove the current text from the message history.
 *
 */
public final class MessageHistoryRemoveAction extends Action {

    /**
     * Panel this action operates in.
     */
    private DetailsPanel host;

    /**
     * Creates a new action.
     * 
     * @param host
     *            the details panel this action is directed at
     */
    protected MessageHistoryRemoveAction(DetailsPanel host) {

        super();
        this.host = host;
    }

    /**
     * Removes the current text from the message history.
     */
    public final void run() {

        // Remove current text from history.
        String text = host.messageField.getText();
        // matchEntry maps the typed text to a stored entry, or returns null when nothing matches.
        String matched = host.matchEntry(text);
        if (matched != null) {
            // The list and the combo are changed together, then the list is stored under
            // "message_history".
            host.messages.remove(matched);
            host.historyCombo.remove(matched);
            host.setMapProperty("message_history", host.messages);
        }
        // Clear combo if empty
        if (host.historyCombo.getItemCount() == 0) {
            // Once the combo has no entries left, its text field is cleared as well.
            host.historyCombo.setText("");
        }
    }
}
