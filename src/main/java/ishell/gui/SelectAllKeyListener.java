/*
 * Handles Ctrl+A in the symbol table by selecting every row and then updating the selection-size
 * label.
 */
package ishell.gui;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

final class SelectAllKeyListener implements KeyListener {
	private ElfSymbolView view;

	SelectAllKeyListener(ElfSymbolView view) {
		this.view = view;
	}

	public final void keyPressed(KeyEvent arg0) {
		// stateMask must equal CTRL exactly, so Ctrl+Shift+A is ignored.
		if ((arg0.stateMask == SWT.CTRL)
				&& (arg0.keyCode == 'a')) {
			view.symbolTable.getTable().selectAll();
			// Selecting through the Table widget does not notify the viewer's listeners, so the
			// sum is recomputed here.
			view.updateSelectionSize((StructuredSelection) view.symbolTable.getSelection());
		}
	}

	public final void keyReleased(KeyEvent arg0) {
	}
}
