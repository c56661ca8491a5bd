package com.miretia.spreadsheet;

/**
 * A run of characters inside a text that has its own formatting.
 */
public final class FormattedCharacterRange {
}
