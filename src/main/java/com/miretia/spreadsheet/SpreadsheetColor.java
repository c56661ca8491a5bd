package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.StoredColor;
import com.miretia.spreadsheet.internal.styles.ColorPalette;

/**
 * A colour as the public API shows it. It wraps a stored colour (StoredColor), which may be empty.
 */
public final class SpreadsheetColor {

    private final StoredColor color;

    private SpreadsheetColor(StoredColor color) {
        this.color = color;
    }

    public static SpreadsheetColor fromArgb(int argb) {
        return new SpreadsheetColor(StoredColor.fromArgb(argb));
    }

    /**
     * Fully opaque colour from red, green and blue components (0-255).
     */
    public static SpreadsheetColor fromArgb(int red, int green, int blue) {
        return fromArgb(0xFF000000 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
    }

    /**
     * The empty colour: no colour set.
     */
    public static SpreadsheetColor empty() {
        return new SpreadsheetColor(StoredColor.EMPTY);
    }

    /**
     * Public view of a stored colour. Stored colours are plain ARGB values, so the palette and the
     * holder's flag (false for sheet tabs) do not change the result.
     */
    public static SpreadsheetColor fromStoredColor(StoredColor color, ColorPalette palette, boolean flag) {
        return new SpreadsheetColor(color);
    }

    public StoredColor getStoredColor() {
        return color;
    }

    /**
     * ARGB value; 0 for the empty colour.
     */
    public int getArgb() {
        return color.getArgb();
    }

    public boolean isEmpty() {
        return color.isEmpty();
    }
}
