package com.miretia.internal.core;

/**
 * A holder for one value that a method fills in.
 */
public final class zzad<T> {

    private T value;

    public T zzaInternal() {
        return value;
    }

    public void zzaInternal(T value) {
        this.value = value;
    }

    public void zzcInternal() {
        value = null;
    }
}
