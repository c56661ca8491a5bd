package com.miretia.spreadsheet;

/**
 * A 0-based row and column. Mutable, so that drawables can widen bounds in place.
 */
public final class RowColumn {

    private int row;
    private int column;

    private RowColumn(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public static RowColumn create(int row, int column) {
        return new RowColumn(row, column);
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
