package com.miretia.spreadsheet.conditionalformatting;

public enum ContainConditionType {
    BLANKS,
    NO_BLANKS,
    ERRORS,
    NO_ERRORS,
    // Held by the value, text and date conditions.
    VALUE,
    TEXT,
    DATE
}
