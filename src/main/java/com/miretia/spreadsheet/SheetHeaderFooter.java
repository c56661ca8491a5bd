package com.miretia.spreadsheet;

/**
 * The header printed on every page of a sheet.
 */
public final class SheetHeaderFooter {

    private ExcelWorksheet worksheet;
    private String header;

    public SheetHeaderFooter() {
    }

    public SheetHeaderFooter(SheetHeaderFooter source) {
        this.header = source.header;
    }

    /**
     * Links this to the sheet it belongs to.
     */
    public void setWorksheet(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String value) {
        this.header = value;
    }

    /**
     * Clears the header.
     */
    public void clear() {
        header = null;
    }
}
