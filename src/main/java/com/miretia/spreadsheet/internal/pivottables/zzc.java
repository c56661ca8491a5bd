package com.miretia.spreadsheet.internal.pivottables;

/** An item of a cache field: a value, and the formula of a calculated item. */
public final class zzc {

    private final zzb field;
    private final zzd value;
    private String formula;

    public zzc(zzb field, zzd value) {
        this.field = field;
        this.value = value;
    }

    public zzd zzaInternal() {
        return value;
    }

    public zzb zzcInternal() {
        return field;
    }

    /** Position of the item among the field's shared items. */
    public int zzfInternal() {
        return field.zzkInternal().indexOf(this);
    }

    public void zzaInternal(String formula) {
        this.formula = formula;
    }

    public boolean zzdInternal() {
        return formula != null;
    }

    public String zzbInternal() {
        return formula;
    }
}
