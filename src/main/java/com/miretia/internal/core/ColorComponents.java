package com.miretia.internal.core;

/**
 * Red, green and blue parts (0-255) of an ARGB value.
 */
public final class ColorComponents {

    private ColorComponents() {
    }

    public static int getRed(int argb) {
        return (argb >> 16) & 0xFF;
    }

    public static int getGreen(int argb) {
        return (argb >> 8) & 0xFF;
    }

    public static int getBlue(int argb) {
        return argb & 0xFF;
    }
}
