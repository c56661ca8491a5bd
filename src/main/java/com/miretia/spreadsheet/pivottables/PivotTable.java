package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A pivot table on a sheet: one pivot field per cache field. */
public final class PivotTable {

    private final PivotCache pivotCache;
    private final ExcelCell location;
    private final List<PivotField> pivotFields = new ArrayList<>();

    PivotTable(PivotCache pivotCache, ExcelCell location) {
        this.pivotCache = pivotCache;
        this.location = location;
        for (PivotCacheField cacheField : pivotCache.getFields())
            pivotFields.add(new PivotField(cacheField));
    }

    public PivotCache getPivotCache() {
        return pivotCache;
    }

    ExcelCell getLocation() {
        return location;
    }

    public List<PivotField> getPivotFields() {
        return Collections.unmodifiableList(pivotFields);
    }

    /** Data fields are not modelled, so there are none. */
    public List<PivotField> getDataFields() {
        return List.of();
    }
}
