package com.miretia.spreadsheet.internal.numberformatparser;

/**
 * States of NumberFormatTokenizer. ERROR has no case there: once reached, the rest is ignored.
 */
enum ParserState {
    STATE,
    PARSING_STRING,
    PARSING_CHAR_AFTER_ESCAPE,
    SKIP_WIDTH_OF_THE_CHAR,
    FILL_COLUMN_WITH_THE_CHAR,
    PARSING_NUMBER,
    PARSING_CHAR_AFTER_ESCAPE_INSIDE_NUMBER,
    PARSING_INSIDE_BRACKETS,
    PARSING_DATE_TIME,
    PARSING_AM_PM,
    ERROR
}
