package com.miretia.internal.core.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Sequence helpers.
 */
public final class Sequences {

    private Sequences() {
    }

    /**
     * Builds a map from the items. With a comparer the map is ordered by it (so lookups use it);
     * with allowDuplicates the first item of a key wins, otherwise a repeated key throws.
     */
    public static <T, K, V> Map<K, V> toMap(Iterable<T> items, Function<T, K> keySelector,
            Function<T, V> valueSelector, Comparator<? super K> comparer, boolean allowDuplicates, Class<K> keyType) {
        Map<K, V> map = comparer != null ? new TreeMap<>(comparer) : new HashMap<>();
        for (T item : items) {
            K key = keySelector.apply(item);
            if (map.containsKey(key)) {
                if (!allowDuplicates)
                    throw new IllegalArgumentException("An item with the same key has already been added: " + key);
                continue;
            }
            map.put(key, valueSelector.apply(item));
        }
        return map;
    }

    /** True when every item matches. */
    public static <T> boolean allMatch(Iterable<T> items, Predicate<T> predicate) {
        for (T item : items)
            if (!predicate.test(item))
                return false;
        return true;
    }

    /** True when any item matches. */
    public static <T> boolean anyMatch(Iterable<T> items, Predicate<T> predicate) {
        for (T item : items)
            if (predicate.test(item))
                return true;
        return false;
    }

    /** The first item that matches, or null. */
    public static <T> T firstOrNull(Iterable<T> items, Predicate<T> predicate) {
        for (T item : items)
            if (predicate.test(item))
                return item;
        return null;
    }

    public static <T> Iterable<T> empty() {
        return Collections.emptyList();
    }

    /** Copies the list into the array from arrayIndex on. */
    public static <T> void copyTo(List<T> list, T[] array, int arrayIndex) {
        for (int i = 0; i < list.size(); i++)
            array[arrayIndex + i] = list.get(i);
    }

    /** The items after the first count. */
    public static <T> List<T> skip(List<T> items, int count) {
        return new ArrayList<>(items.subList(Math.min(count, items.size()), items.size()));
    }

    /** The first count items. */
    public static <T> List<T> take(Iterable<T> items, int count) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (result.size() >= count)
                break;
            result.add(item);
        }
        return result;
    }
}
