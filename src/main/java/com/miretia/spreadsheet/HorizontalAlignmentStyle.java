/*
 * Horizontal alignment choices a cell's text can take on a sheet.
 */
package com.miretia.spreadsheet;

public enum HorizontalAlignmentStyle {
    GENERAL,
    LEFT,
    CENTER,
    RIGHT
}
