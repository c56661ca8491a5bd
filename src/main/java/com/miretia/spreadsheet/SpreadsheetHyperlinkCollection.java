package com.miretia.spreadsheet;

/**
 * Hyperlinks of a sheet. Nothing adds links, so the collection stays empty.
 */
public final class SpreadsheetHyperlinkCollection {

    // Revision stamp, raised by the sheet on every change.
    public int revision;

    public SpreadsheetHyperlinkCollection(ExcelWorksheet worksheet) {
    }

    public void clear() {
    }
}
