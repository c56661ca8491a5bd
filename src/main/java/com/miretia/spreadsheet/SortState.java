package com.miretia.spreadsheet;

/**
 * The sort applied to a range of a sheet.
 */
public final class SortState {

    private final CellRange range;

    public SortState(CellRange range) {
        this.range = range;
    }

    public CellRange getRange() {
        return range;
    }

    /**
     * The same sort over the same cells of worksheet.
     */
    public static SortState copyTo(ExcelWorksheet worksheet, SortState source) {
        return new SortState(CellRange.copyTo(worksheet, source.range));
    }
}
