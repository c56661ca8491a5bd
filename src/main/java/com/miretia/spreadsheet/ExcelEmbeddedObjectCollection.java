package com.miretia.spreadsheet;

/**
 * Embedded objects of a sheet. Nothing adds objects, so one empty instance serves every sheet.
 */
public final class ExcelEmbeddedObjectCollection {

    public static final ExcelEmbeddedObjectCollection EMPTY = new ExcelEmbeddedObjectCollection();

    private ExcelEmbeddedObjectCollection() {
    }
}
