package com.miretia.internal.core;

/**
 * Hexadecimal integer parsing.
 */
public final class zzag {

    private zzag() {
    }

    public static boolean zzbInternal(String text) {
        try {
            zzdInternal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int zzdInternal(String text) {
        return Integer.parseInt(text.trim(), 16);
    }
}
