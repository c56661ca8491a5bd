package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.zza.zzc;

import java.util.Optional;

/** What one cache field keeps beyond the model: unknown children and the sharedItems flags as read. */
public final class zzg {

    private final zzc fieldElements = new zzc();
    private final zzc groupElements = new zzc();
    private boolean flagsRead;
    private Boolean containsMixedTypes;
    private Boolean containsSemiMixedTypes;
    private Boolean containsBlank;
    private Boolean containsDate;
    private Boolean containsNonDate;
    private Boolean containsInteger;
    private Boolean containsNumber;
    private Boolean containsString;
    private Boolean longText;

    /** Unknown children of cacheField. */
    public zzc zzaInternal() {
        return fieldElements;
    }

    /** Unknown children of fieldGroup. */
    public zzc zzbInternal() {
        return groupElements;
    }

    /** Keeps the sharedItems flags; null stands for an absent attribute. */
    public void zzaInternal(Boolean containsMixedTypes, Boolean containsSemiMixedTypes, Boolean containsBlank,
                            Boolean containsDate, Boolean containsNonDate, Boolean containsInteger,
                            Boolean containsNumber, Boolean containsString, Boolean longText) {
        this.flagsRead = true;
        this.containsMixedTypes = containsMixedTypes;
        this.containsSemiMixedTypes = containsSemiMixedTypes;
        this.containsBlank = containsBlank;
        this.containsDate = containsDate;
        this.containsNonDate = containsNonDate;
        this.containsInteger = containsInteger;
        this.containsNumber = containsNumber;
        this.containsString = containsString;
        this.longText = longText;
    }

    /** Whether the flags were read, so they are written back as they were. */
    public boolean zzcInternal() {
        return flagsRead;
    }

    public Optional<Boolean> zzdInternal() {
        return Optional.ofNullable(containsMixedTypes);
    }

    public Optional<Boolean> zzeInternal() {
        return Optional.ofNullable(containsSemiMixedTypes);
    }

    public Optional<Boolean> zzfInternal() {
        return Optional.ofNullable(containsBlank);
    }

    public Optional<Boolean> zzgInternal() {
        return Optional.ofNullable(containsDate);
    }

    public Optional<Boolean> zzhInternal() {
        return Optional.ofNullable(containsNonDate);
    }

    public Optional<Boolean> zziInternal() {
        return Optional.ofNullable(containsInteger);
    }

    public Optional<Boolean> zzjInternal() {
        return Optional.ofNullable(containsNumber);
    }

    public Optional<Boolean> zzkInternal() {
        return Optional.ofNullable(containsString);
    }

    public Optional<Boolean> zzlInternal() {
        return Optional.ofNullable(longText);
    }
}
