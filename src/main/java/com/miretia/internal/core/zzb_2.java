package com.miretia.internal.core;

/**
 * Red, green and blue parts (0-255) of an ARGB value.
 */
public final class zzb_2 {

    private zzb_2() {
    }

    public static int zzaInternal(int argb) {
        return (argb >> 16) & 0xFF;
    }

    public static int zzbInternal(int argb) {
        return (argb >> 8) & 0xFF;
    }

    public static int zzcInternal(int argb) {
        return argb & 0xFF;
    }
}
