/*
 * Keeps an AutoFilter's filtered columns in the order they were added. add creates a new column on
 * every call, even for an index already present.
 */
package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.List;

public final class FilterColumnCollection {

    private final List<FilterColumn> columns = new ArrayList<>();

    FilterColumnCollection() {
    }

    public FilterColumn add(int columnIndex) {
        FilterColumn column = new FilterColumn(columnIndex);
        columns.add(column);
        return column;
    }

    /**
     * Returns the live list, not a copy.
     */
    public Iterable<FilterColumn> getItems() {
        return columns;
    }
}
