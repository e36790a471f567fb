/*
 * Selects all the text of a Text field when it gains focus, so typing replaces the content; losing
 * focus does nothing.
 */
package ishell.gui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

final class SelectAllFocusListener implements FocusListener {
	public final void focusGained(FocusEvent e) {
		((Text) e.widget).selectAll();
	}

	public final void focusLost(FocusEvent e) {
	}
}
