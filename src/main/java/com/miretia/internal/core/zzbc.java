package com.miretia.internal.core;

/**
 * An immutable pair.
 */
public final class zzbc<A, B> {

    private final A first;
    private final B second;

    public zzbc(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A zzaInternal() {
        return first;
    }

    public B zzbInternal() {
        return second;
    }
}
