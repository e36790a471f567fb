/*
 * Writes one log entry to the console. Colors are picked from the level and a timestamp prefix is
 * added. The entry is appended to logText with a style range over just the new text, and the view
 * scrolls to the end. The same text is also written to logWriter when logFile is set. It
 * overwrites the console's shared timestamp object on each run.
 */
package ishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * Appends a time-stamped, colored message to the log console.
 * 
 * 
 */
final class ColorLogTask extends Thread
{
	private SerialMonitorPlugin	console;
	private	int					level;
	private	String				message;

	ColorLogTask(SerialMonitorPlugin console, int level, String message)
	{
		this.console = console;
		this.level   = level;
		this.message = message;
	}

	@Override
	public final void run()
	{
		StyleRange style = new StyleRange();

		// Level 0 is dark gray on white, level 1 is white on red, and any other level,
		// Integer.MAX_VALUE included, is black on white.
		switch(level)
		{
			case 0:
				style.background = console.display.getSystemColor(SWT.COLOR_WHITE);
				style.foreground = console.display.getSystemColor(SWT.COLOR_DARK_GRAY);
				break;
			case 1:
				style.background = console.display.getSystemColor(SWT.COLOR_RED);
				style.foreground = console.display.getSystemColor(SWT.COLOR_WHITE);
				break;
			case Integer.MAX_VALUE:
				style.background = console.display.getSystemColor(SWT.COLOR_WHITE);
				style.foreground = console.display.getSystemColor(SWT.COLOR_BLACK);
				break;
			default:
				style.background = console.display.getSystemColor(SWT.COLOR_WHITE);
				style.foreground = console.display.getSystemColor(SWT.COLOR_BLACK);
				break;
		}

		console.timestamp.setTime(System.currentTimeMillis());
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(console.timeFormat.format(console.timestamp));
		buffer.append("] ");
		buffer.append(message);
		buffer.append("\n");

		// The start is read before the append, so the range covers only the new entry: "[" plus
		// the formatted time, "] ", the message and the newline.
		style.start  = console.logText.getText().length();
		style.length = buffer.length();
		console.logText.append(buffer.toString());
		console.logText.setStyleRange(style);
		// An empty selection at the end moves the caret past the new text, so showSelection
		// scrolls the newest entry into view.
		console.logText.setSelection(console.logText.getCharCount(), console.logText.getCharCount());
		console.logText.showSelection();

		if (console.logFile != null)
		{
			console.logWriter.append(buffer);
		}
	}
}
