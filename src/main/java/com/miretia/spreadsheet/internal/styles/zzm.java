package com.miretia.spreadsheet.internal.styles;

/**
 * A stored colour: an ARGB value, or no colour at all. Immutable, so one instance can be shared.
 */
public final class zzm {

    // No colour set; style records and sheet tabs start with it.
    public static final zzm zzaInternal = new zzm(false, 0);

    private final boolean isSet;
    private final int argb;

    private zzm(boolean isSet, int argb) {
        this.isSet = isSet;
        this.argb = argb;
    }

    public static zzm fromArgb(int argb) {
        return new zzm(true, argb);
    }

    public boolean isEmpty() {
        return !isSet;
    }

    public int getArgb() {
        return argb;
    }
}
