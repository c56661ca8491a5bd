package com.miretia.spreadsheet;

/**
 * Cell comments of a sheet. Nothing adds comments, so the collection stays empty.
 */
public final class ExcelCommentCollection {

    // Revision stamp, raised by the sheet on every change.
    public int revision;

    public ExcelCommentCollection(ExcelWorksheet worksheet) {
    }

    public int size() {
        return 0;
    }

    public void clear() {
    }
}
