package com.miretia.internal.calculationengine;

/**
 * How values are turned into numbers when an argument is flattened into a list of doubles.
 */
public enum DoubleConversionMode {
    /** Every value but an empty one is converted; a value that is no number fails with VALUE. */
    FULL,
    /** Values that are not numbers or dates are skipped. */
    NUMBERS_ONLY,
    /** Values that are not numbers or dates, empty ones included, count as 0. */
    NUMBERS_ONLY_ZERO
}
