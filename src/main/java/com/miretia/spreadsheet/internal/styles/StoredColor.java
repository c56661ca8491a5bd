package com.miretia.spreadsheet.internal.styles;

/**
 * A stored colour: an ARGB value, or no colour at all. Immutable, so one instance can be shared.
 */
public final class StoredColor {

    // No colour set; style records and sheet tabs start with it.
    public static final StoredColor EMPTY = new StoredColor(false, 0);

    private final boolean isSet;
    private final int argb;

    private StoredColor(boolean isSet, int argb) {
        this.isSet = isSet;
        this.argb = argb;
    }

    public static StoredColor fromArgb(int argb) {
        return new StoredColor(true, argb);
    }

    public boolean isEmpty() {
        return !isSet;
    }

    public int getArgb() {
        return argb;
    }
}
