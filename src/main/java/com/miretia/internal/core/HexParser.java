/*
 * Parses trimmed hexadecimal text to an int; canParse reports success by catching the
 * NumberFormatException that parse throws.
 */
package com.miretia.internal.core;

/**
 * Hexadecimal integer parsing.
 */
public final class HexParser {

    private HexParser() {
    }

    public static boolean canParse(String text) {
        try {
            parse(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int parse(String text) {
        return Integer.parseInt(text.trim(), 16);
    }
}
