package com.miretia.spreadsheet.pivottables;

/** Where the data of a pivot cache comes from. */
public enum PivotCacheSourceType {
    WORKSHEET,
    EXTERNAL,
    CONSOLIDATION,
    SCENARIO
}
