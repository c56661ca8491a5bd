package com.miretia.spreadsheet;

/**
 * A data validation rule over a range of cells.
 */
public final class DataValidation {

    private final CellRange range;

    public DataValidation(CellRange range) {
        this.range = range;
    }

    public CellRange getRange() {
        return range;
    }
}
