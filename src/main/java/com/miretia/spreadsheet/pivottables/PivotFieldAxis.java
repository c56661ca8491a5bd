package com.miretia.spreadsheet.pivottables;

/** Where a pivot field is placed in its pivot table. */
public enum PivotFieldAxis {
    NONE,
    ROW,
    COLUMN,
    PAGE
}
