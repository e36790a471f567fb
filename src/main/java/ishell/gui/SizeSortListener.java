/*
 * Sorts the symbol table by size when the Size header is clicked, setting the shared sorter's
 * column and refreshing the viewer.
 */
package ishell.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SizeSortListener implements Listener {
	private ElfSymbolView view;

	SizeSortListener(ElfSymbolView view) {
		this.view = view;
	}

	public final void handleEvent(Event event) {
		// UP becomes DOWN, and DOWN or no direction becomes UP, so with no earlier sort the first
		// click sorts upward.
		int dir = view.symbolTable.getTable().getSortDirection() == SWT.UP
				? SWT.DOWN
				: SWT.UP;
		view.symbolTable.getTable().setSortDirection(dir);
		view.symbolTable.getTable().setSortColumn(view.sizeColumn);
		view.sorter.setColumn(SortColumn.SIZE);
		view.symbolTable.refresh();
	}
}
