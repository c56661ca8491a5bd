/*
 * Holds three values given to the constructor and returns each unchanged through its own accessor,
 * in the order first, second, third.
 */
package com.miretia.internal.core;

/**
 * The three values a licence gives.
 */
public final class zzbb {

    private final Object first;
    private final Object second;
    private final Object third;

    public zzbb(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Object zzaInternal() {
        return first;
    }

    public Object zzbInternal() {
        return second;
    }

    public Object zzcInternal() {
        return third;
    }
}
