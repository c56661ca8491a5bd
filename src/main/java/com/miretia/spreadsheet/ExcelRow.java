/*
 * A sheet row that holds its index and hidden flag and owns the cells allocated in it. It reaches
 * its sheet through the parent row collection.
 */
package com.miretia.spreadsheet;

public final class ExcelRow {

    private final ExcelRowCollection parent;
    private final ExcelCellCollection cells;
    private int index;
    private boolean hidden;

    ExcelRow(ExcelRowCollection parent, int index) {
        this.parent = parent;
        this.index = index;
        this.cells = new ExcelCellCollection(this);
    }

    /**
     * Copies the index and hidden flag, then rebuilds each allocated cell of the source as a cell
     * of this row.
     */
    ExcelRow(ExcelRowCollection parent, ExcelRow source) {
        this.parent = parent;
        this.index = source.index;
        this.hidden = source.hidden;
        this.cells = new ExcelCellCollection(this, source.cells);
    }

    ExcelWorksheet getWorksheet() {
        return parent.getWorksheet();
    }

    public int getIndex() {
        return index;
    }

    /**
     * ExcelRowCollection.remove calls this to renumber the rows after a deletion, keeping each
     * index equal to the row's list position.
     */
    void setIndex(int index) {
        this.index = index;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        hidden = value;
    }

    /**
     * The cells allocated so far, from column A to the rightmost one touched.
     */
    public ExcelCellCollection getAllocatedCells() {
        return cells;
    }
}
