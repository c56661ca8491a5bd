package com.miretia.spreadsheet.internal.pivottables;

/** An item of a cache field: a value, and the formula of a calculated item. */
public final class PivotCacheItem {

    private final PivotCacheField field;
    private final PivotCacheValue value;
    private String formula;

    public PivotCacheItem(PivotCacheField field, PivotCacheValue value) {
        this.field = field;
        this.value = value;
    }

    public PivotCacheValue getValue() {
        return value;
    }

    public PivotCacheField getField() {
        return field;
    }

    /** Position of the item among the field's shared items. */
    public int getIndex() {
        return field.getItems().indexOf(this);
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean hasFormula() {
        return formula != null;
    }

    public String getFormula() {
        return formula;
    }
}
