package com.miretia.spreadsheet;

/**
 * One filtered column of an AutoFilter. The index counts from the filter range's first column.
 */
public final class FilterColumn {

    private final int columnIndex;
    private String filter;

    FilterColumn(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * The criteria the column filters by, or null when it does not filter.
     */
    public String getFilter() {
        return filter;
    }

    public void setFilter(String value) {
        this.filter = value;
    }
}
