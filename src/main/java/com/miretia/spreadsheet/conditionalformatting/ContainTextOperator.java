/*
 * How a text condition matches its value against the cell text.
 */
package com.miretia.spreadsheet.conditionalformatting;

public enum ContainTextOperator {
    CONTAINS,
    NOT_CONTAINS,
    BEGINS_WITH,
    ENDS_WITH
}
