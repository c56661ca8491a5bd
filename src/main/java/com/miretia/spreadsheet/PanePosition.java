/*
 * The positions a sheet window pane can have; only one here.
 */
package com.miretia.spreadsheet;

public enum PanePosition {
    BOTTOM_RIGHT
}
