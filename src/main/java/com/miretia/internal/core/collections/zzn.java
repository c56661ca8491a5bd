package com.miretia.internal.core.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * List factories.
 */
public final class zzn {

    private zzn() {
    }

    public static <T> List<T> zzaInternal() {
        return new ArrayList<>();
    }

    public static <T> List<T> zzaInternal(Iterable<? extends T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items)
            list.add(item);
        return list;
    }
}
