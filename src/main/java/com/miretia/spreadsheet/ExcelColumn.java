/*
 * Holds a sheet column's index and hidden flag, and reads its width as the sheet's default through
 * the parent collection.
 */
package com.miretia.spreadsheet;

public final class ExcelColumn {

    private final ExcelColumnCollection parent;
    private int index;
    private boolean hidden;

    ExcelColumn(ExcelColumnCollection parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    /**
     * Copies the index and hidden flag into a column owned by the new parent.
     */
    ExcelColumn(ExcelColumnCollection parent, ExcelColumn source) {
        this(parent, source.index);
        hidden = source.hidden;
    }

    public int getIndex() {
        return index;
    }

    /**
     * ExcelColumnCollection.remove calls this after a deletion so each index keeps matching the
     * column's list position.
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
     * The sheet's default width, in 1/256 of the width of a character of the normal font.
     */
    public int getWidth() {
        return parent.getWorksheet().getDefaultColumnWidth();
    }
}
