package com.miretia.spreadsheet;

/**
 * Filtering over a range of a sheet, with criteria per column.
 */
public final class AutoFilter {

    private final CellRange range;
    private final FilterColumnCollection columns = new FilterColumnCollection();

    public AutoFilter(CellRange range) {
        this.range = range;
    }

    public CellRange getRange() {
        return range;
    }

    public FilterColumnCollection getColumns() {
        return columns;
    }

    /**
     * Drops the criteria of every column, so no row is filtered out.
     */
    public void showAll() {
        for (FilterColumn column : columns.getItems())
            column.setFilter(null);
    }

    /**
     * The same filter over the same cells of worksheet.
     */
    public static AutoFilter copyTo(ExcelWorksheet worksheet, AutoFilter source) {
        AutoFilter filter = new AutoFilter(CellRange.copyTo(worksheet, source.range));
        for (FilterColumn column : source.columns.getItems())
            filter.columns.add(column.getColumnIndex()).setFilter(column.getFilter());
        return filter;
    }
}
