package com.miretia.spreadsheet.calculationengine;

/**
 * Error values a formula can produce.
 */
public enum SpreadsheetCalculationError {
    NULL,
    DIVIDE_BY_ZERO,
    VALUE,
    REFERENCE,
    NAME,
    NUMBER,
    NOT_AVAILABLE,
    SPILL
}
