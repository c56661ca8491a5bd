package com.miretia.spreadsheet.internal.pivottables;

/** The kind of a pivot cache value. */
public enum PivotCacheValueType {
    NO_VALUE,
    DATE_TIME,
    NUMERIC,
    CHARACTER,
    BOOLEAN,
    ERROR
}
