package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.ColorPalette;

/**
 * The workbook's styles: the palette and the normal style, whose font is the default font.
 */
public final class CellStyleCollection {

    private final ColorPalette palette = new ColorPalette();
    private final CellStyle normal;

    CellStyleCollection(ExcelFile file) {
        normal = new CellStyle(file);
    }

    public CellStyle getNormal() {
        return normal;
    }

    public ColorPalette getPalette() {
        return palette;
    }
}
