/*
 * Creates new mutable ArrayLists, either empty or filled from an Iterable in its iteration order,
 * independent of the source.
 */
package com.miretia.internal.core.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * List factories.
 */
public final class Lists {

    private Lists() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items)
            list.add(item);
        return list;
    }
}
