/*
 * Kinds of format condition, which getConditionType reports for a condition.
 */
package com.miretia.spreadsheet.conditionalformatting;

public enum FormatConditionType {
    COLOR_SCALE,
    DATA_BAR,
    ICON_SET,
    CONTAIN,
    TOP_OR_BOTTOM_RANKED,
    ABOVE_OR_BELOW_AVERAGE,
    UNIQUE_OR_DUPLICATE,
    FORMULA
}
