package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.internal.pivottables.zzb;

/** A field of a pivot table, over one cache field. A data field has a base field for its calculations. */
public final class PivotField {

    private final zzb cacheField;
    private final PivotField baseField;
    private PivotFieldAxis axis;

    PivotField(zzb cacheField, PivotFieldAxis axis, PivotField baseField) {
        this.cacheField = cacheField;
        this.axis = axis;
        this.baseField = baseField;
    }

    public PivotFieldAxis zziInternal() {
        return axis;
    }

    /** Places the field on the row, column or page axis, or on none. */
    public void setAxis(PivotFieldAxis axis) {
        this.axis = axis;
    }

    /** The cache field. */
    public zzb zzaInternal() {
        return cacheField;
    }

    public PivotField getBaseField() {
        return baseField;
    }
}
