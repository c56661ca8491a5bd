package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.internal.pivottables.PivotCacheField;

/** A field of a pivot table, over one cache field. */
public final class PivotField {

    private final PivotCacheField cacheField;

    PivotField(PivotCacheField cacheField) {
        this.cacheField = cacheField;
    }

    /** The axis of the field. Fields are not placed on an axis, so this is NONE. */
    public PivotFieldAxis getAxis() {
        return PivotFieldAxis.NONE;
    }

    /** The cache field. */
    public PivotCacheField getCacheField() {
        return cacheField;
    }

    /** The field a data field is calculated against. There are no data fields, so this is null. */
    public PivotField getBaseField() {
        return null;
    }
}
