package ishell.gui;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryObject;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the ELF view.
 */
final class SymbolContentProvider implements IStructuredContentProvider {
	/**
	 * Listeners that should be notified when the size of symbols changes.
	 */
	private Set listeners;

	/**
	 * The currently loaded binary file.
	 */
	private ElfBinaryObject binary;

	/**
	 * A sorted set containing the symbols in the loaded ELF
	 */
	private SortedSet symbols;
	
	/**
	 * The owner of this provider.
	 */
	private ElfSymbolView host;

	/**
	 * Constructor initiating the listener set.
	 */
	SymbolContentProvider(ElfSymbolView host) {
		// A TreeSet orders entries by SymbolEntry's natural ordering, so SymbolEntry must be
		// comparable, and entries that compare equal are kept only once.
		this.host = host;
		listeners = new HashSet();
		symbols = new TreeSet();
	}

	/**
	 * Adds a listener which will be informed if the total size of loaded symbols updates.
	 * 
	 * @param aListener
	 *            The listener to inform
	 */
	public final void addListener(SizeLabelUpdater aListener) {
		listeners.add(aListener);
	}

	/**
	 * Clean up method.
	 * 
	 * Current implementation is a nop.
	 */
	public final void dispose() {

	}

	/**
	 * Returns the total size of loaded symbols
	 * 
	 * @return the total size
	 */
	public final long getTotalSize() {
		long size = 0;
		// Entries merged by the set are counted once. The sum is a long so that large binaries do
		// not overflow an int.
		for (SymbolEntry entry : (Set<SymbolEntry>) symbols) {
			size += entry.getSize();
		}
		return size;
	}

	/**
	 * This method is called when the binary file to display that is indicated as input changes.
	 * 
	 * @param aViewer
	 *            the owner of this provider.
	 * @param anOldInput
	 *            the former input binary
	 * @param aNewInput
	 *            the new input binary
	 */
	public final void inputChanged(Viewer aViewer, Object anOldInput, Object aNewInput) {
		host.logger.debug("Input changed: viewer: " + aViewer + ", oldInput: " + anOldInput + ", input: " + aNewInput);
		// A null input keeps the previous binary and symbols and notifies no listener.
		if (aNewInput == null) {
			host.logger.warn("No input available.");
			return;
		}
		binary = ((ElfBinaryObject) aNewInput);
		// Clearing first keeps symbols of the former binary out of the new list.
		symbols.clear();

		IBinaryParser.ISymbol[] elfSymbols = binary.getSymbols();
		host.logger.debug("Got " + elfSymbols.length + " symbols");
		for (int i = 0; i < elfSymbols.length; i++) {
			symbols.add(new SymbolEntry(elfSymbols[i].getName(), elfSymbols[i].getSize()));
		}
		// Listeners run after the set is rebuilt, so getTotalSize already reflects the new binary.
		host.logger.debug("Notifying " + listeners.size() + " listeners");
		for (SizeLabelUpdater aListener : (Set<SizeLabelUpdater>) listeners) {
			aListener.updateTotalSize(this);
		}
	}

	/**
	 * Returns all the loaded symbols.
	 */
	public final Object[] getElements(Object anInputElement) {
		// The argument is ignored; elements always come from the set filled in inputChanged.
		return symbols.toArray();
	}

	/**
	 * Returns the set of all loaded symbols.
	 * 
	 * @return A set of loaded symbols
	 */
	public final Set getSymbols() {
		// This is the live set, not a copy, so changes made by callers change what the view shows.
		return symbols;
	}
}
