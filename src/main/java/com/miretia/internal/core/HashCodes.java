/*
 * Combines hash codes in an order-sensitive way through Arrays.hashCode; a null array gives 0.
 */
package com.miretia.internal.core;

import java.util.Arrays;

/**
 * Combines hash codes.
 */
public final class HashCodes {

    private HashCodes() {
    }

    public static int combine(Integer[] hashCodes) {
        return Arrays.hashCode(hashCodes);
    }
}
