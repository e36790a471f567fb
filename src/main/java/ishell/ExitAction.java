package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

/**
 * Action to exit the application.
 *
 */
public final class ExitAction extends Action {

    /**
     * The window that owns the action.
     */
    private ApplicationWindow window;

    /**
     * Create a new Action.
     * 
     * @param window
     *            The ApplicationWindow that owns this action, must not be null
     */
    public ExitAction(ApplicationWindow window) {

        this.window = window;
        // "&" makes x the mnemonic, and the text after "@" is the JFace accelerator, Ctrl+Q.
        setText("E&xit@Ctrl+Q");
        setToolTipText("Exit iShell");
        setImageDescriptor(IconTheme.lookupDescriptor("system-log-out"));
    }

    /** {@inheritDoc} */
    public final void run() {

        // Closing the main shell ends the window's event loop.
        window.getShell().close();
    }
}
