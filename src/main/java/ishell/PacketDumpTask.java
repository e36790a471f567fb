/*
 * Turns the message bytes into readable text and appends it to logText without a timestamp or
 * style. The view then scrolls to the end, and the text is copied to logWriter when logFile is
 * set.
 */
package ishell;

import ishell.device.MessagePlainText;
import ishell.util.Tools;

/**
 * Converts non-printable bytes of the message to a readable or hexadecimal
 * notation and displays the message
 * 
 * 
 */
final class PacketDumpTask extends Thread
{
	private MessagePlainText message;
	private SerialMonitorPlugin console;

	PacketDumpTask(SerialMonitorPlugin console, MessagePlainText message)
	{
		this.console = console;
		this.message = message;
	}

	@Override
	public final void run()
	{
		StringBuffer buffer = new StringBuffer();
		byte[] content = message.getContent();

		for (int i = 0; i < content.length; i++)
		{
			byte b;

			// Bytes 32 through 126 appear as themselves; Java bytes are signed, so values 0x80 to
			// 0xFF are negative and fall through to the hex branch.
			if (((b = content[i]) >= 32) && (b <= 126) || (b >= 'A') && (b <= 9))
			{
				String display = new String(content, i, 1);
				buffer.append(display);
			}

			else if (b == 16)
			{
				buffer.append(" DLE ");
			}

			else if (b == 2)
			{
				buffer.append(" STX ");
			}

			else if (b == 3)
			{
				buffer.append(" ETX ");
			}

			else if (b == 13)
			{
				// Carriage return and line feed are kept as they are, so the dump keeps the
				// message's line breaks.
				buffer.append("\r");
			}

			else if (b == 10)
			{
				buffer.append("\n");
			}

			else
			{
				// Any other byte appears in hex, with a space on each side.
				buffer.append(" ");
				buffer.append(Tools.toHexString(b));
				buffer.append(" ");
			}
		}

		console.logText.append(buffer.toString());
		console.logText.setSelection(console.logText.getCharCount(),
				console.logText.getCharCount());
		console.logText.showSelection();

		if (console.logFile != null)
		{
			console.logWriter.append(buffer);
		}
	}
}
