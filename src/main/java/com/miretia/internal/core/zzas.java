package com.miretia.internal.core;

import java.util.Arrays;

/**
 * Combines hash codes.
 */
public final class zzas {

    private zzas() {
    }

    public static int zzaInternal(Integer[] hashCodes) {
        return Arrays.hashCode(hashCodes);
    }
}
