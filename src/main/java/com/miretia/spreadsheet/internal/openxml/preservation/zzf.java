package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.zza.zzc;
import com.miretia.spreadsheet.internal.pivottables.zzb;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

/** What a pivot cache definition keeps beyond the model: root attributes, unknown children, per-field data. */
public final class zzf extends zzd {

    private boolean refreshOnLoad;
    private Optional<Boolean> saveData = Optional.empty();
    private Optional<Integer> missingItemsLimit = Optional.empty();
    private final zzc elements = new zzc();
    private final Fields fields = new Fields();

    public void zzaInternal(boolean refreshOnLoad) {
        this.refreshOnLoad = refreshOnLoad;
    }

    public boolean zzcInternal() {
        return refreshOnLoad;
    }

    public void zzaInternal(Optional<Boolean> saveData) {
        this.saveData = saveData;
    }

    public Optional<Boolean> zzdInternal() {
        return saveData;
    }

    public void zzbInternal(Optional<Integer> missingItemsLimit) {
        this.missingItemsLimit = missingItemsLimit;
    }

    public Optional<Integer> zzeInternal() {
        return missingItemsLimit;
    }

    /** Unknown children of the root element. */
    public zzc zzaInternal() {
        return elements;
    }

    public Fields zzbInternal() {
        return fields;
    }

    /** Per-field data, created on first use and keyed by the field instance. */
    public static final class Fields {

        private final Map<zzb, zzg> byField = new IdentityHashMap<>();

        public zzg zzaInternal(zzb field) {
            return byField.computeIfAbsent(field, f -> new zzg());
        }
    }
}
