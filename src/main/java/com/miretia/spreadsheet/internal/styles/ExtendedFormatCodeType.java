/*
 * Selects the locale table of built-in format codes to use; NONE means none applies.
 */
package com.miretia.spreadsheet.internal.styles;

enum ExtendedFormatCodeType {
    NONE,
    CHT,
    CHS,
    JPN,
    KOR,
    THA
}
