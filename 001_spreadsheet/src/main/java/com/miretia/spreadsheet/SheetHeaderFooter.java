package com.miretia.spreadsheet;

/**
 * The header and footer printed on every page of a sheet.
 */
public final class SheetHeaderFooter {

    private ExcelWorksheet worksheet;
    private String header;
    private String footer;

    public SheetHeaderFooter() {
    }

    public SheetHeaderFooter(SheetHeaderFooter source) {
        this.header = source.header;
        this.footer = source.footer;
    }

    /**
     * Links this to the sheet it belongs to.
     */
    public void zzaInternal(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String value) {
        this.header = value;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String value) {
        this.footer = value;
    }

    /**
     * Clears the header and the footer.
     */
    public void zzeInternal() {
        header = null;
        footer = null;
    }
}
