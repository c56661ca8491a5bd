/*
 * Comparison operators of a value condition; the first two take two values.
 */
package com.miretia.spreadsheet.conditionalformatting;

public enum ContainValueOperator {
    BETWEEN,
    NOT_BETWEEN,
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    LESS_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN_OR_EQUAL
}
