package com.miretia.internal.core;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers. Start indexes and lengths count chars, as String does.
 */
public final class StringHelpers {

    private StringHelpers() {
    }

    /** True for null or "". */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Null-safe, case-sensitive equality. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Null-safe equality ignoring case. */
    public static boolean areEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when value is the R1C1 word given (e.g. "R" or "C"), ignoring case. */
    public static boolean matchesIgnoreCase(String value, String word) {
        return value != null && value.equalsIgnoreCase(word);
    }

    public static Iterable<Character> toCharacters(String value) {
        List<Character> chars = new ArrayList<>(value.length());
        for (char ch : value.toCharArray())
            chars.add(ch);
        return chars;
    }

    /** The length chars from start. */
    public static String substring(String value, int start, int length) {
        return value.substring(start, start + length);
    }

    /** Removes count chars at start. */
    public static String remove(String value, int start, int count) {
        return value.substring(0, start) + value.substring(start + count);
    }

    /** Inserts text at index. */
    public static String insert(String value, int index, String text) {
        return value.substring(0, index) + text + value.substring(index);
    }

    /** Index of find in within from start, or -1. */
    public static int indexOf(String within, String find, int start, boolean ignoreCase) {
        if (!ignoreCase)
            return within.indexOf(find, start);
        for (int i = Math.max(start, 0); i + find.length() <= within.length(); i++) {
            if (within.regionMatches(true, i, find, 0, find.length()))
                return i;
        }
        return -1;
    }

    /** ch repeated count times. */
    public static String repeat(char ch, int count) {
        return String.valueOf(ch).repeat(count);
    }

    /** Left-pads value with spaces to width. */
    public static String padLeft(String value, int width) {
        return value.length() >= width ? value : " ".repeat(width - value.length()) + value;
    }

    /** Right-pads value with spaces to width. */
    public static String padRight(String value, int width) {
        return value.length() >= width ? value : value + " ".repeat(width - value.length());
    }
}
