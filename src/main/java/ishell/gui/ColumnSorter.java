/*
 * Orders SymbolEntry rows of a TableViewer by the column chosen through setColumn: by name for
 * SYMBOL, by size for SIZE; with any other or no column set, pairs compare equal. The result is
 * negated whenever the table's sort direction is anything but SWT.UP.
 */
package ishell.gui;

import java.math.BigInteger;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

final class ColumnSorter extends ViewerSorter {

	private SortColumn column;

	public final void setColumn(SortColumn column) {
		this.column = column;
	}

	public final int compare(Viewer viewer, Object o1, Object o2) {
		int retVal = 0;

		SymbolEntry s1 = (SymbolEntry) o1;
		SymbolEntry s2 = (SymbolEntry) o2;

		if (this.column == SortColumn.SYMBOL) {
			retVal = s1.getName().compareTo(s2.getName());
		} else if (column == SortColumn.SIZE) {
			// Sizes are compared as BigInteger values, so 5 against 12 gives a negative result
			// before any flip.
			BigInteger i1 = BigInteger.valueOf(s1.getSize());
			BigInteger i2 = BigInteger.valueOf(s2.getSize());
			retVal = i1.compareTo(i2);
		}
		// Unless ascending order, flip the direction
		if (((TableViewer) viewer).getTable().getSortDirection() != SWT.UP) {
			retVal = -retVal;
		}
		return retVal;
	}

}
