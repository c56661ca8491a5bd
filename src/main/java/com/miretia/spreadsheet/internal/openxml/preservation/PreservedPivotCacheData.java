/*
 * Carries the pivot cache definition data kept outside the model: the refreshOnLoad, saveData and
 * missingItemsLimit root attributes, a store of unknown root children, and per-field
 * PreservedCacheFieldData. The Optional attributes start empty, meaning they were not read. The
 * nested Fields map hands out one data object per cache field instance and creates it on first
 * request.
 */
package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.zza.PreservedElements;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheField;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

/** What a pivot cache definition keeps beyond the model: root attributes, unknown children, per-field data. */
public final class PreservedPivotCacheData extends PreservedPartData {

    /**
     * A plain boolean, so an absent attribute and false both read back as false.
     */
    private boolean refreshOnLoad;
    private Optional<Boolean> saveData = Optional.empty();
    private Optional<Integer> missingItemsLimit = Optional.empty();
    private final PreservedElements elements = new PreservedElements();
    private final Fields fields = new Fields();

    public void setRefreshOnLoad(boolean refreshOnLoad) {
        this.refreshOnLoad = refreshOnLoad;
    }

    public boolean isRefreshOnLoad() {
        return refreshOnLoad;
    }

    public void setSaveData(Optional<Boolean> saveData) {
        this.saveData = saveData;
    }

    public Optional<Boolean> getSaveData() {
        return saveData;
    }

    public void setMissingItemsLimit(Optional<Integer> missingItemsLimit) {
        this.missingItemsLimit = missingItemsLimit;
    }

    public Optional<Integer> getMissingItemsLimit() {
        return missingItemsLimit;
    }

    /** Unknown children of the root element. */
    public PreservedElements getElements() {
        return elements;
    }

    public Fields getFields() {
        return fields;
    }

    /** Per-field data, created on first use and keyed by the field instance. */
    public static final class Fields {

        /**
         * IdentityHashMap compares keys by reference, so two distinct field objects always get
         * separate entries.
         */
        private final Map<PivotCacheField, PreservedCacheFieldData> byField = new IdentityHashMap<>();

        public PreservedCacheFieldData getOrCreate(PivotCacheField field) {
            // Later calls for the same field return the stored object, so data added to it stays
            // attached to that field.
            return byField.computeIfAbsent(field, f -> new PreservedCacheFieldData());
        }
    }
}
