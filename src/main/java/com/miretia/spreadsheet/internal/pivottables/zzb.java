package com.miretia.spreadsheet.internal.pivottables;

import com.miretia.spreadsheet.internal.styles.zzal;
import com.miretia.spreadsheet.pivottables.PivotCache;

import java.util.ArrayList;
import java.util.List;

/** A cache field: name, caption or formula, number format, shared items and field group. */
public final class zzb {

    private final PivotCache cache;
    private final String name;
    private String caption;
    private String formula;
    private zzal numberFormat;
    private final List<zzc> items = new ArrayList<>();
    private boolean hasItems;
    private zzf group;

    public zzb(PivotCache cache, String name) {
        this.cache = cache;
        this.name = name;
    }

    public String zzaInternal() {
        return name;
    }

    public PivotCache zzcInternal() {
        return cache;
    }

    /** Position of the field in the cache. */
    public int zziInternal() {
        return cache.zzcInternal().indexOf(this);
    }

    public void zzbInternal(String caption) {
        this.caption = caption;
    }

    public boolean zzjInternal() {
        return caption != null;
    }

    public String zzgInternal() {
        return caption;
    }

    public void zzaInternal(String formula) {
        this.formula = formula;
    }

    /** Whether the field is calculated from a formula. */
    public boolean zzhInternal() {
        return formula != null;
    }

    public String zzbInternal() {
        return formula;
    }

    public void zzaInternal(zzal numberFormat) {
        this.numberFormat = numberFormat;
    }

    public zzal zzdInternal() {
        return numberFormat;
    }

    /** Adds a shared item. */
    public void zzaInternal(zzc item) {
        items.add(item);
    }

    /** The shared items in order. */
    public List<zzc> zzkInternal() {
        return items;
    }

    /** Whether the shared items are written even when no pivot table uses the field. */
    public void zzaInternal(boolean hasItems) {
        this.hasItems = hasItems;
    }

    public boolean zzfInternal() {
        return hasItems;
    }

    public void zzaInternal(zzf group) {
        this.group = group;
    }

    public zzf zzeInternal() {
        return group;
    }
}
