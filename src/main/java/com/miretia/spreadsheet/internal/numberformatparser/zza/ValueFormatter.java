package com.miretia.spreadsheet.internal.numberformatparser.zza;

/**
 * Common contract that turns one cell value into its display string.
 */
public interface ValueFormatter {
    String format(Object value);
}
