/*
 * The visibility states of a sheet; only the visible one here.
 */
package com.miretia.spreadsheet;

public enum SheetVisibility {
    VISIBLE
}
