package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.internal.openxml.preservation.PreservedPartData;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheField;

import java.util.ArrayList;
import java.util.List;

/** The data a workbook's pivot tables are built on: its source and the cache fields with their items. */
public final class PivotCache {

    private final PivotCacheCollection collection;
    private final PivotCacheSource cacheSource;
    private final List<PivotCacheField> fields = new ArrayList<>();
    private PreservedPartData preservation;

    private PivotCache(PivotCacheCollection collection, PivotCacheSource cacheSource) {
        this.collection = collection;
        this.cacheSource = cacheSource;
    }

    /** A cache for the collection; it is not added to it. */
    public static PivotCache create(PivotCacheCollection collection, PivotCacheSource cacheSource) {
        return new PivotCache(collection, cacheSource);
    }

    public PivotCacheSource getCacheSource() {
        return cacheSource;
    }

    public PivotCacheCollection getCollection() {
        return collection;
    }

    /** Attaches what was read but is not modelled. */
    public void setPreservation(PreservedPartData preservation) {
        this.preservation = preservation;
    }

    public PreservedPartData getPreservation() {
        return preservation;
    }

    public void addField(PivotCacheField field) {
        fields.add(field);
    }

    /** The cache fields in order. */
    public List<PivotCacheField> getFields() {
        return fields;
    }
}
