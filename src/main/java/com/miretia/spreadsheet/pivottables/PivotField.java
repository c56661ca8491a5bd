package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.internal.pivottables.zzb;

/** A field of a pivot table, over one cache field. */
public final class PivotField {

    private final zzb cacheField;

    PivotField(zzb cacheField) {
        this.cacheField = cacheField;
    }

    /** The axis of the field. Fields are not placed on an axis, so this is NONE. */
    public PivotFieldAxis zziInternal() {
        return PivotFieldAxis.NONE;
    }

    /** The cache field. */
    public zzb zzaInternal() {
        return cacheField;
    }

    /** The field a data field is calculated against. There are no data fields, so this is null. */
    public PivotField getBaseField() {
        return null;
    }
}
