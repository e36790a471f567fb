/*
 * Two constants with no data: SYMBOL has ordinal 0, SIZE ordinal 1.
 */
package ishell.gui;

/**
 * The columns ColumnSorter can order symbol entries by.
 */
public enum SortColumn {

    SYMBOL, SIZE;

}
