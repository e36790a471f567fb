/*
 * Sorts the symbol table by name when the Symbol header is clicked, setting the shared sorter's
 * column and refreshing the viewer.
 */
package ishell.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SymbolSortListener implements Listener {
	private ElfSymbolView view;

	SymbolSortListener(ElfSymbolView view) {
		this.view = view;
	}

	public final void handleEvent(Event event) {
		// UP becomes DOWN, and DOWN or no direction becomes UP. The direction carries over from a
		// sort on the Size column.
		int dir = view.symbolTable.getTable().getSortDirection() == SWT.UP
				? SWT.DOWN
				: SWT.UP;
		view.symbolTable.getTable().setSortDirection(dir);
		view.symbolTable.getTable().setSortColumn(view.symbolColumn);
		view.sorter.setColumn(SortColumn.SYMBOL);
		view.symbolTable.refresh();
	}
}
