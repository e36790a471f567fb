/*
 * Keeps the selection-size label in step with the table. On each change of the viewer's selection,
 * it passes the new selection to updateSelectionSize, which sums the sizes of the selected
 * symbols.
 */
package ishell.gui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class SelectionChangeListener implements ISelectionChangedListener {
	private ElfSymbolView view;

	SelectionChangeListener(ElfSymbolView view) {
		this.view = view;
	}

	public final void selectionChanged(SelectionChangedEvent arg0) {
		StructuredSelection selection = (StructuredSelection) arg0.getSelection();
        view.updateSelectionSize(selection);
	}
}
