/*
 * Contract for a displayable message: its raw bytes and its text styling.
 */
package ishell.device;

import org.eclipse.swt.custom.StyleRange;

public interface Message {
	StyleRange getStyleRange();
	byte[] getContent();

}
