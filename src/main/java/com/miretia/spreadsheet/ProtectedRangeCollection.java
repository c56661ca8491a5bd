package com.miretia.spreadsheet;

/**
 * Ranges of a protected sheet that stay editable. Nothing adds ranges, so the collection stays
 * empty.
 */
public final class ProtectedRangeCollection {

    /**
     * source is the collection to copy, or null for a new one.
     */
    public ProtectedRangeCollection(ExcelWorksheet worksheet, ProtectedRangeCollection source) {
    }

    public int size() {
        return 0;
    }
}
