/*
 * Holds a symbol name and its size. Natural order compares names only, so two entries with equal
 * names rank equal whatever their sizes.
 */
package ishell.gui;

final class SymbolEntry implements Comparable {

    private String name;

    private long size;

    public SymbolEntry(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public final int compareTo(Object arg0) {
        SymbolEntry other = (SymbolEntry) arg0;
        return this.name.compareTo(other.name);
    }

    public final String getName() {
        return name;
    }

    /**
     * Changing the name also changes where the entry sorts.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final long getSize() {
        return size;
    }

}
