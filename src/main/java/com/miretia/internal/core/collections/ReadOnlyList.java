/*
 * Wraps a list with only get and size overridden, so add, set and remove throw
 * UnsupportedOperationException; changes to the wrapped list show through.
 */
package com.miretia.internal.core.collections;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list.
 */
public final class ReadOnlyList<T> extends AbstractList<T> {

    private final List<T> list;

    public ReadOnlyList(List<T> list) {
        this.list = list;
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
