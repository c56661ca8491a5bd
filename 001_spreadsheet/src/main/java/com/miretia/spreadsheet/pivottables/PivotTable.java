package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.internal.pivottables.zzb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A pivot table on a sheet: one pivot field per cache field, plus its data fields. */
public final class PivotTable {

    private final PivotCache pivotCache;
    private final String name;
    private final ExcelCell location;
    private final List<PivotField> pivotFields = new ArrayList<>();
    private final List<PivotField> dataFields = new ArrayList<>();

    PivotTable(PivotCache pivotCache, String name, ExcelCell location) {
        this.pivotCache = pivotCache;
        this.name = name;
        this.location = location;
        for (zzb cacheField : pivotCache.zzcInternal())
            pivotFields.add(new PivotField(cacheField, PivotFieldAxis.NONE, null));
    }

    /** A copy at the same cell of another sheet. */
    PivotTable(PivotTable source, ExcelCell location) {
        this(source.pivotCache, source.name, location);
        for (int i = 0; i < pivotFields.size(); i++)
            pivotFields.get(i).setAxis(source.pivotFields.get(i).zziInternal());
        for (PivotField dataField : source.dataFields) {
            PivotField baseField = dataField.getBaseField();
            dataFields.add(new PivotField(dataField.zzaInternal(), PivotFieldAxis.DATA,
                    baseField == null ? null : pivotFields.get(source.pivotFields.indexOf(baseField))));
        }
    }

    public String getName() {
        return name;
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

    public List<PivotField> getDataFields() {
        return Collections.unmodifiableList(dataFields);
    }

    /** Adds a data field over the field's values; the base field may be null. */
    public PivotField addDataField(PivotField field, PivotField baseField) {
        PivotField dataField = new PivotField(field.zzaInternal(), PivotFieldAxis.DATA, baseField);
        dataFields.add(dataField);
        return dataField;
    }
}
