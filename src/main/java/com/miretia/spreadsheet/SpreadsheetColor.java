package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.zzm;
import com.miretia.spreadsheet.internal.styles.zzn;

/**
 * A colour as the public API shows it. It wraps a stored colour (zzm), which may be empty.
 */
public final class SpreadsheetColor {

    private final zzm color;

    private SpreadsheetColor(zzm color) {
        this.color = color;
    }

    public static SpreadsheetColor fromArgb(int argb) {
        return new SpreadsheetColor(zzm.fromArgb(argb));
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
    public static SpreadsheetColor zzaInternal() {
        return new SpreadsheetColor(zzm.zzaInternal);
    }

    /**
     * Public view of a stored colour. Stored colours are plain ARGB values, so the palette and the
     * holder's flag (false for sheet tabs) do not change the result.
     */
    public static SpreadsheetColor zzaInternal(zzm color, zzn palette, boolean flag) {
        return new SpreadsheetColor(color);
    }

    public zzm zzbInternal() {
        return color;
    }

    /**
     * ARGB value; 0 for the empty colour.
     */
    public int zzdInternal() {
        return color.getArgb();
    }

    public boolean isEmpty() {
        return color.isEmpty();
    }
}
