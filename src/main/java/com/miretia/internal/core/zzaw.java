package com.miretia.internal.core;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers. Start indexes and lengths count chars, as String does.
 */
public final class zzaw {

    private zzaw() {
    }

    /** True for null or "". */
    public static boolean zzaInternal(String value) {
        return value == null || value.isEmpty();
    }

    /** Null-safe, case-sensitive equality. */
    public static boolean zzaInternal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Null-safe equality ignoring case. */
    public static boolean zzbInternal(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when value is the R1C1 word given (e.g. "R" or "C"), ignoring case. */
    public static boolean zzcInternal(String value, String word) {
        return value != null && value.equalsIgnoreCase(word);
    }

    public static Iterable<Character> zzdInternal(String value) {
        List<Character> chars = new ArrayList<>(value.length());
        for (char ch : value.toCharArray())
            chars.add(ch);
        return chars;
    }

    /** The length chars from start. */
    public static String zzaInternal(String value, int start, int length) {
        return value.substring(start, start + length);
    }

    /** Removes count chars at start. */
    public static String zzbInternal(String value, int start, int count) {
        return value.substring(0, start) + value.substring(start + count);
    }

    /** Inserts text at index. */
    public static String zzaInternal(String value, int index, String text) {
        return value.substring(0, index) + text + value.substring(index);
    }

    /** Index of find in within from start, or -1. */
    public static int zzaInternal(String within, String find, int start, boolean ignoreCase) {
        if (!ignoreCase)
            return within.indexOf(find, start);
        for (int i = Math.max(start, 0); i + find.length() <= within.length(); i++) {
            if (within.regionMatches(true, i, find, 0, find.length()))
                return i;
        }
        return -1;
    }

    /** ch repeated count times. */
    public static String zzaInternal(char ch, int count) {
        return String.valueOf(ch).repeat(count);
    }

    /** Left-pads value with spaces to width. */
    public static String zzcInternal(String value, int width) {
        return value.length() >= width ? value : " ".repeat(width - value.length()) + value;
    }

    /** Right-pads value with spaces to width. */
    public static String zzbInternal(String value, int width) {
        return value.length() >= width ? value : value + " ".repeat(width - value.length());
    }
}
