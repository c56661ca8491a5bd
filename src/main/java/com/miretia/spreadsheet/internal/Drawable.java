package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.RowColumn;

/**
 * Something drawn over the cells, such as the pictures or charts of a sheet.
 */
public interface Drawable {

    /**
     * Widens bounds in place so that they reach the last row and column this covers.
     */
    void extendBounds(RowColumn bounds);
}
