/*
 * Replaces each symbol's name with the result of CDT's CPPFilt, then refreshes the table so labels
 * and sort order follow the new names. Any error is logged as a warning, and names already
 * rewritten stay changed.
 */
package ishell.gui;

import java.util.Set;

import org.eclipse.cdt.utils.CPPFilt;

final class SymbolResolver implements Runnable {
	private ElfSymbolView view;

	SymbolResolver(ElfSymbolView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		try {
			CPPFilt filt = new CPPFilt();
			for (SymbolEntry symbol : (Set<SymbolEntry>) view.symbolModel.getSymbols()) {
				symbol.setName(filt.getFunction(symbol.getName()));
			}

			// refresh the symbol view
			view.symbolTable.refresh();
		} catch (Throwable e) {
			view.logger.warn("Error while resolving symbols: " + e, e);
		}
	}
}
