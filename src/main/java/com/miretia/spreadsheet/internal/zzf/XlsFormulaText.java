package com.miretia.spreadsheet.internal.zzf;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formula and reference text for the .xls format.
 */
final class XlsFormulaText {

    // The .xls grid: columns A to IV, rows 1 to 65536.
    private static final String LAST_COLUMN = "IV";
    private static final int MAX_ROW = 65536;

    private static final Pattern CELL_REFERENCE = Pattern.compile("(\\$?)([A-Za-z]+)(\\$?)(\\d+)");

    private XlsFormulaText() {
    }

    // POI takes formula text without the leading "=".
    static String stripLeadingEquals(String formula) {
        String text = formula.trim();
        return text.startsWith("=") ? text.substring(1) : text;
    }

    // Clamps one cell reference such as "$XFD$1048576" to the grid, keeping its "$" marks. Text
    // that is not a cell reference is returned as it is.
    static String clampCellReference(String cellReference) {
        Matcher m = CELL_REFERENCE.matcher(cellReference);
        if (!m.matches())
            return cellReference;

        // Two-letter names compare like their column numbers.
        String column = m.group(2).toUpperCase(Locale.ROOT);
        if (column.length() > 2 || column.length() == 2 && column.compareTo(LAST_COLUMN) > 0)
            column = LAST_COLUMN;

        String row = m.group(4);
        if (row.length() > 5 || Integer.parseInt(row) > MAX_ROW)
            row = String.valueOf(MAX_ROW);

        return m.group(1) + column + m.group(3) + row;
    }
}
