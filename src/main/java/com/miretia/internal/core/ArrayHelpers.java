package com.miretia.internal.core;

import java.lang.reflect.Array;
import java.util.function.Function;

/**
 * Array helpers.
 */
public final class ArrayHelpers {

    private ArrayHelpers() {
    }

    /** Maps every element into a new array of the given type. */
    @SuppressWarnings("unchecked")
    public static <T, R> R[] map(T[] source, Function<T, R> mapper, Class<R> type) {
        R[] result = (R[]) Array.newInstance(type, source.length);
        for (int i = 0; i < source.length; i++)
            result[i] = mapper.apply(source[i]);
        return result;
    }
}
