/*
 * Passes a press of the resolve button on to ElfSymbolView.resolveSymbols; the event details are
 * not used.
 */
package ishell.gui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ResolveButtonListener implements Listener {
	private ElfSymbolView view;

	ResolveButtonListener(ElfSymbolView view) {
		this.view = view;
	}

	public final void handleEvent(Event event) {
		view.resolveSymbols();
	}
}
