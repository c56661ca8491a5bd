package com.miretia.spreadsheet;

/**
 * Custom page breaks of a sheet. Nothing adds breaks, so the collection stays empty.
 */
public final class VerticalPageBreakCollection {

    public VerticalPageBreakCollection() {
    }

    public VerticalPageBreakCollection(VerticalPageBreakCollection source) {
    }

    public void clear() {
    }
}
