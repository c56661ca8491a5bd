package com.miretia.spreadsheet;

/**
 * A cell or a rectangular range of cells on one sheet.
 */
public abstract class AbstractRange {

    private final ExcelWorksheet worksheet;

    AbstractRange(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    public ExcelWorksheet getSheet() {
        return worksheet;
    }

    /**
     * The A1 reference without the sheet, e.g. "B2" or "A1:C3".
     */
    public abstract String getName();
}
