package ishell.gui;

/**
 * The columns ColumnSorter can order symbol entries by.
 */
public enum Or32View$Or32Sorter$Column {

    SYMBOL, SIZE;

}
