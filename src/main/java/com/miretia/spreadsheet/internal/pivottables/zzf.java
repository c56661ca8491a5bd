package com.miretia.spreadsheet.internal.pivottables;

import java.util.ArrayList;
import java.util.List;

/** The group of a cache field: its base and parent fields and its group items. */
public final class zzf {

    private final zzb field;
    private zzb base;
    private zzb parent;
    private final List<zzc> items = new ArrayList<>();

    public zzf(zzb field) {
        this.field = field;
    }

    /** The field that owns the group. */
    public zzb zzcInternal() {
        return field;
    }

    public void zzaInternal(zzb base) {
        this.base = base;
    }

    public zzb zzaInternal() {
        return base;
    }

    public void zzbInternal(zzb parent) {
        this.parent = parent;
    }

    public zzb zzbInternal() {
        return parent;
    }

    public void zzaInternal(zzc item) {
        items.add(item);
    }

    public List<zzc> zzdInternal() {
        return items;
    }
}
