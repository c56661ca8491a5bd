package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CellRangeCollection implements Iterable<CellRange> {

    private final List<CellRange> ranges = new ArrayList<>();

    private CellRangeCollection() {
    }

    static CellRangeCollection zzaInternal() {
        return new CellRangeCollection();
    }

    void zzaInternal(CellRange range) {
        ranges.add(range);
    }

    @Override
    public Iterator<CellRange> iterator() {
        return ranges.iterator();
    }
}
