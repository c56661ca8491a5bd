package com.miretia.spreadsheet.internal.styles;

/**
 * The workbook's colour palette. Stored colours (StoredColor) are plain ARGB values, so the
 * palette holds no entries of its own.
 */
public final class ColorPalette {
}
