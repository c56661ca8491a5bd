/*
 * Keeps cell ranges in insertion order for iteration. Only code in this package can create the
 * collection or add to it, and duplicate ranges are kept.
 */
package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CellRangeCollection implements Iterable<CellRange> {

    private final List<CellRange> ranges = new ArrayList<>();

    private CellRangeCollection() {
    }

    static CellRangeCollection create() {
        return new CellRangeCollection();
    }

    void add(CellRange range) {
        ranges.add(range);
    }

    @Override
    public Iterator<CellRange> iterator() {
        return ranges.iterator();
    }
}
