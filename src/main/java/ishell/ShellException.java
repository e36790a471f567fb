/*
 * Checked exception whose message is meant for display; the second constructor also keeps the
 * underlying cause.
 */
package ishell;

/**
 * A failure with a message meant for the user (shown in the tray by MainWindow).
 */
public class ShellException extends Exception
{
	public ShellException(String message)
	{
		super(message);
	}

	public ShellException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
