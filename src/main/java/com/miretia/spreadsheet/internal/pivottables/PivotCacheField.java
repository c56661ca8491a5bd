package com.miretia.spreadsheet.internal.pivottables;

import com.miretia.spreadsheet.internal.styles.CellNumberFormat;
import com.miretia.spreadsheet.pivottables.PivotCache;

import java.util.ArrayList;
import java.util.List;

/** A cache field: name, caption or formula, number format, shared items and field group. */
public final class PivotCacheField {

    private final PivotCache cache;
    private final String name;
    private String caption;
    private String formula;
    private CellNumberFormat numberFormat;
    private final List<PivotCacheItem> items = new ArrayList<>();
    private boolean itemsAlwaysWritten;
    private PivotCacheFieldGroup group;

    public PivotCacheField(PivotCache cache, String name) {
        this.cache = cache;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PivotCache getCache() {
        return cache;
    }

    /** Position of the field in the cache. */
    public int getIndex() {
        return cache.getFields().indexOf(this);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean hasCaption() {
        return caption != null;
    }

    public String getCaption() {
        return caption;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    /** Whether the field is calculated from a formula. */
    public boolean hasFormula() {
        return formula != null;
    }

    public String getFormula() {
        return formula;
    }

    public void setNumberFormat(CellNumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public CellNumberFormat getNumberFormat() {
        return numberFormat;
    }

    /** Adds a shared item. */
    public void addItem(PivotCacheItem item) {
        items.add(item);
    }

    /** The shared items in order. */
    public List<PivotCacheItem> getItems() {
        return items;
    }

    /** Whether the shared items are written even when no pivot table uses the field. */
    public void setItemsAlwaysWritten(boolean itemsAlwaysWritten) {
        this.itemsAlwaysWritten = itemsAlwaysWritten;
    }

    public boolean areItemsAlwaysWritten() {
        return itemsAlwaysWritten;
    }

    public void setGroup(PivotCacheFieldGroup group) {
        this.group = group;
    }

    public PivotCacheFieldGroup getGroup() {
        return group;
    }
}
