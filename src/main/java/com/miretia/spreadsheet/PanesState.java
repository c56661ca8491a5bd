package com.miretia.spreadsheet;

/**
 * How the panes of a sheet window are divided.
 */
public enum PanesState {
    SPLIT,
    FROZEN
}
