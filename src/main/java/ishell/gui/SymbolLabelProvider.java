/*
 * Supplies the text for each cell of the symbol table. Column 0 shows the entry's name, column 1
 * its size in decimal, and any other index an empty string. No images are supplied.
 */
package ishell.gui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides labels that are shown in the symbol table.
 */
final class SymbolLabelProvider
		implements ITableLabelProvider {
	private Set listeners;

	SymbolLabelProvider() {
		listeners = new HashSet();
	}

	public final void dispose() {
	}

	public final Image getColumnImage(Object arg0, int arg1) {
		return null;
	}

	/**
	 * Returning false tells the viewer that no property change requires its labels to be
	 * recomputed.
	 */
	public final boolean isLabelProperty(Object arg0, String arg1) {
		return false;
	}

	public final String getColumnText(Object arg0, int index) {
		String text = "";
		// Elements must be SymbolEntry objects; anything else fails the cast.
		SymbolEntry entry = (SymbolEntry) arg0;
		if (index == 0) {
			text = entry.getName();
		} else if (index == 1) {
			text = String.valueOf(entry.getSize());
		}
		return text;
	}

	public final void addListener(ILabelProviderListener arg0) {
		listeners.add(arg0);
	}

	public final void removeListener(ILabelProviderListener arg0) {
		listeners.remove(arg0);
	}
}
