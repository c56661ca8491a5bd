package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.internal.openxml.preservation.zzd;
import com.miretia.spreadsheet.internal.pivottables.zzb;

import java.util.ArrayList;
import java.util.List;

/** The data a workbook's pivot tables are built on: its source and the cache fields with their items. */
public final class PivotCache {

    private final PivotCacheCollection collection;
    private final PivotCacheSource cacheSource;
    private final List<zzb> fields = new ArrayList<>();
    private zzd preservation;

    private PivotCache(PivotCacheCollection collection, PivotCacheSource cacheSource) {
        this.collection = collection;
        this.cacheSource = cacheSource;
    }

    /** A cache for the collection; it is not added to it. */
    public static PivotCache zzaInternal(PivotCacheCollection collection, PivotCacheSource cacheSource) {
        return new PivotCache(collection, cacheSource);
    }

    public PivotCacheSource getCacheSource() {
        return cacheSource;
    }

    public PivotCacheCollection zzaInternal() {
        return collection;
    }

    /** Attaches what was read but is not modelled. */
    public void zzaInternal(zzd preservation) {
        this.preservation = preservation;
    }

    public zzd zzbInternal() {
        return preservation;
    }

    public void zzaInternal(zzb field) {
        fields.add(field);
    }

    /** The cache fields in order. */
    public List<zzb> zzcInternal() {
        return fields;
    }
}
