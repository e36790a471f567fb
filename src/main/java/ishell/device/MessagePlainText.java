/*
 * Plain-text message holding a copy of the given bytes, styled black on white over its full
 * length.
 */
package ishell.device;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;

public class MessagePlainText implements Message
{
	private byte[] content = new byte[0];
	
	public MessagePlainText(byte[] data)
	{
		content = new byte[data.length];
		System.arraycopy(data, 0, content, 0, data.length);
	}

	public byte[] getContent()
	{
		return content;
	}
	
	public StyleRange getStyleRange() 
	{
		StyleRange result = new StyleRange();
		
		// Display.getCurrent returns null off the SWT UI thread, so this must be called on that
		// thread.
		Display display = Display.getCurrent();
		
		result.background = display.getSystemColor(SWT.COLOR_WHITE);
		result.foreground = display.getSystemColor(SWT.COLOR_BLACK);
		result.length = content.length;
		
		return result;
	}

}
