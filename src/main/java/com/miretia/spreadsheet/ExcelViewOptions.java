package com.miretia.spreadsheet;

/**
 * How a sheet is shown.
 */
public final class ExcelViewOptions {

    public ExcelViewOptions(ExcelWorksheet worksheet) {
    }

    public ExcelViewOptions(ExcelWorksheet worksheet, ExcelViewOptions source) {
    }
}
