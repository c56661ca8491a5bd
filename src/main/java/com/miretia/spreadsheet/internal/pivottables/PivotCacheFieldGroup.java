package com.miretia.spreadsheet.internal.pivottables;

import java.util.ArrayList;
import java.util.List;

/** The group of a cache field: its base and parent fields and its group items. */
public final class PivotCacheFieldGroup {

    private final PivotCacheField field;
    private PivotCacheField base;
    private PivotCacheField parent;
    private final List<PivotCacheItem> items = new ArrayList<>();

    public PivotCacheFieldGroup(PivotCacheField field) {
        this.field = field;
    }

    /** The field that owns the group. */
    public PivotCacheField getField() {
        return field;
    }

    public void setBaseField(PivotCacheField base) {
        this.base = base;
    }

    public PivotCacheField getBaseField() {
        return base;
    }

    public void setParentField(PivotCacheField parent) {
        this.parent = parent;
    }

    public PivotCacheField getParentField() {
        return parent;
    }

    public void addItem(PivotCacheItem item) {
        items.add(item);
    }

    public List<PivotCacheItem> getItems() {
        return items;
    }
}
