/*
 * Keeps a workbook's pivot caches in the order they were added and iterates over them; a cache
 * joins only through add, because PivotCache.create does not add it.
 */
package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.ExcelFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The pivot caches of a workbook. */
public final class PivotCacheCollection implements Iterable<PivotCache> {

    private final ExcelFile file;
    private final List<PivotCache> caches = new ArrayList<>();

    public PivotCacheCollection(ExcelFile file) {
        this.file = file;
    }

    public ExcelFile getWorkbook() {
        return file;
    }

    /**
     * Nothing checks for duplicates, so adding one cache twice lists it twice.
     */
    public void add(PivotCache cache) {
        caches.add(cache);
    }

    @Override
    public Iterator<PivotCache> iterator() {
        return caches.iterator();
    }
}
