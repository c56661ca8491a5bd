package com.miretia.spreadsheet.internal.numberformatparser;

/**
 * Kinds of number format tokens produced by NumberFormatTokenizer.
 */
public enum TokenType {
    TEXT,
    TEXT_IDENTITY,
    LIST_BREAK,
    NUMBER,
    DATE_TIME,
    COLOR,
    CONDITION,
    LOCALE,
    ERROR
}
