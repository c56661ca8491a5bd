package com.miretia.internal.core;

/**
 * A holder for one value that a method fills in.
 */
public final class ValueHolder<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void clear() {
        value = null;
    }
}
