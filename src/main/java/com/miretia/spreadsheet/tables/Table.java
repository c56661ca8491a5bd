package com.miretia.spreadsheet.tables;

import com.miretia.spreadsheet.CellRange;

/**
 * A named table over a range of a sheet. With headers, the first row holds the column names.
 */
public final class Table {

    private final String name;
    private final CellRange range;
    private final boolean hasHeaders;

    Table(String name, CellRange range, boolean hasHeaders) {
        this.name = name;
        this.range = range;
        this.hasHeaders = hasHeaders;
    }

    public String getName() {
        return name;
    }

    public CellRange getRange() {
        return range;
    }

    public boolean hasHeaders() {
        return hasHeaders;
    }
}
