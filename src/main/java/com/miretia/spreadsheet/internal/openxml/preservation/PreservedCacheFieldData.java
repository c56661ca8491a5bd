/*
 * Holds, for one pivot cache field, the XML it keeps outside the model: two element stores, one
 * for the field and one for its group, and the nine sharedItems flags as three-state values. A
 * reader fills it through setSharedItemsFlags and the element stores. A writer checks
 * hasSharedItemsFlags, then reads each flag back through its Optional getter, where an empty
 * Optional means the attribute was absent.
 */
package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.zza.PreservedElements;

import java.util.Optional;

/** What one cache field keeps beyond the model: unknown children and the sharedItems flags as read. */
public final class PreservedCacheFieldData {

    /**
     * Final and created with the object, so every call of getFieldElements returns this same store
     * and anything added through it stays here.
     */
    private final PreservedElements fieldElements = new PreservedElements();
    private final PreservedElements groupElements = new PreservedElements();
    /**
     * False until setSharedItemsFlags runs. It tells a call with all nine arguments null apart
     * from no call at all, because both leave every flag null.
     */
    private boolean flagsRead;
    /**
     * Each flag field is null for an absent attribute and otherwise holds the value read; the
     * boxed Boolean provides that third state.
     */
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
    public PreservedElements getFieldElements() {
        return fieldElements;
    }

    /** Unknown children of fieldGroup. */
    public PreservedElements getGroupElements() {
        return groupElements;
    }

    /** Keeps the sharedItems flags; null stands for an absent attribute. */
    public void setSharedItemsFlags(Boolean containsMixedTypes, Boolean containsSemiMixedTypes, Boolean containsBlank,
                                    Boolean containsDate, Boolean containsNonDate, Boolean containsInteger,
                                    Boolean containsNumber, Boolean containsString, Boolean longText) {
        // Set before any flag and even when every argument is null, so a later call replaces all
        // nine values at once rather than merging them.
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
    public boolean hasSharedItemsFlags() {
        return flagsRead;
    }

    public Optional<Boolean> getContainsMixedTypes() {
        // Optional.ofNullable turns the absent (null) state into an empty Optional; the eight
        // getters below follow the same rule.
        return Optional.ofNullable(containsMixedTypes);
    }

    public Optional<Boolean> getContainsSemiMixedTypes() {
        return Optional.ofNullable(containsSemiMixedTypes);
    }

    public Optional<Boolean> getContainsBlank() {
        return Optional.ofNullable(containsBlank);
    }

    public Optional<Boolean> getContainsDate() {
        return Optional.ofNullable(containsDate);
    }

    public Optional<Boolean> getContainsNonDate() {
        return Optional.ofNullable(containsNonDate);
    }

    public Optional<Boolean> getContainsInteger() {
        return Optional.ofNullable(containsInteger);
    }

    public Optional<Boolean> getContainsNumber() {
        return Optional.ofNullable(containsNumber);
    }

    public Optional<Boolean> getContainsString() {
        return Optional.ofNullable(containsString);
    }

    public Optional<Boolean> getLongText() {
        return Optional.ofNullable(longText);
    }
}
