package com.miretia.spreadsheet;

/**
 * Custom page breaks of a sheet. Nothing adds breaks, so the collection stays empty.
 */
public final class HorizontalPageBreakCollection {

    public HorizontalPageBreakCollection() {
    }

    public HorizontalPageBreakCollection(HorizontalPageBreakCollection source) {
    }

    public void clear() {
    }
}
