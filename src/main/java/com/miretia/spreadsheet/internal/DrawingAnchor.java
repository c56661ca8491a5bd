package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ExcelWorksheet;

/**
 * An anchor that places a drawing object on a sheet.
 */
public final class DrawingAnchor {

    /**
     * Copy of source, placed on worksheet.
     */
    public DrawingAnchor(ExcelWorksheet worksheet, DrawingAnchor source) {
    }
}
