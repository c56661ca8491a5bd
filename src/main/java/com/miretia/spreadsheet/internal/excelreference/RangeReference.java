/*
 * Parses, stores and prints A1-style references. tryParse splits off an optional sheet name with
 * sheetSeparator and unquote, then tries the cell-or-area, whole-column and whole-row patterns in
 * that order, storing zero-based indexes. fromRange builds the all-absolute form from an existing
 * cell or range. The constructor orders the corners so first never comes after last, getTarget and
 * getRange resolve against the held sheet, and toString rebuilds the text from the sheet's current
 * name and the stored '$' flags.
 */
package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.AbstractRange;
import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelColumnCollection;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelRowCollection;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An A1 cell or range reference: "B2", "$A$1:B2", "A:C", "1:3", each optionally after a sheet name
 * ("Data!A1", "'My Sheet'!A1:B2"). It holds the sheet object, so its text follows a rename.
 */
public final class RangeReference extends ExcelReference {

    /**
     * Kind only decides the text form and whether getTarget returns a single cell; all four
     * indexes are stored for every kind.
     */
    private enum Kind { CELL, AREA, COLUMNS, ROWS }

    /**
     * Groups 1 to 4 are the column '$', the letters, the row '$' and the digits of the first
     * corner, and groups 5 to 8 are the same for an optional second corner; the row range is
     * checked later in row().
     */
    private static final Pattern CELLS = Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7})(?::(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7}))?");
    private static final Pattern COLUMNS = Pattern.compile("(\\$?)([A-Za-z]{1,3}):(\\$?)([A-Za-z]{1,3})");
    private static final Pattern ROWS = Pattern.compile("(\\$?)([0-9]{1,7}):(\\$?)([0-9]{1,7})");

    /**
     * Null when the written sheet name matched no sheet, or when the text had no sheet name and
     * none was passed in; this is the only non-final field because setWorksheet replaces it.
     */
    private ExcelWorksheet sheet;
    // The sheet name as written, when no sheet of that name exists.
    private final String sheetName;
    /**
     * Decides whether toString writes a sheet prefix; it is set when the text had one and always
     * by fromRange.
     */
    private final boolean hasSheetName;
    private final Kind kind;
    private final int firstRow;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;
    private final boolean firstRowAbsolute;
    private final boolean firstColumnAbsolute;
    private final boolean lastRowAbsolute;
    private final boolean lastColumnAbsolute;

    private RangeReference(ExcelWorksheet sheet, String sheetName, boolean hasSheetName, Kind kind, int firstRow, int firstColumn, int lastRow,
            int lastColumn, boolean firstRowAbsolute, boolean firstColumnAbsolute, boolean lastRowAbsolute, boolean lastColumnAbsolute) {
        // The base class gets no target or text, because getTarget, getRange and toString are
        // overridden to work from the fields here.
        super(ExcelReferenceType.ABSTRACT_RANGE, null, null, null);
        this.sheet = sheet;
        this.sheetName = sheetName;
        this.hasSheetName = hasSheetName;
        this.kind = kind;
        // Corners given in any order become first and last.
        this.firstRow = Math.min(firstRow, lastRow);
        this.lastRow = Math.max(firstRow, lastRow);
        this.firstColumn = Math.min(firstColumn, lastColumn);
        this.lastColumn = Math.max(firstColumn, lastColumn);
        // Each '$' flag follows its corner, so for B5:B2 the rows become 1..4 and the flag written
        // on row 2 becomes firstRowAbsolute.
        this.firstRowAbsolute = firstRow <= lastRow ? firstRowAbsolute : lastRowAbsolute;
        this.lastRowAbsolute = firstRow <= lastRow ? lastRowAbsolute : firstRowAbsolute;
        this.firstColumnAbsolute = firstColumn <= lastColumn ? firstColumnAbsolute : lastColumnAbsolute;
        this.lastColumnAbsolute = firstColumn <= lastColumn ? lastColumnAbsolute : firstColumnAbsolute;
    }

    /**
     * An absolute reference to the cell or range, with its sheet name, as defined names hold them.
     */
    public static RangeReference fromRange(AbstractRange range) {
        // A cell becomes Kind.CELL with both corners equal and all four flags set, so it prints
        // like Sheet1!$B$3.
        if (range instanceof ExcelCell) {
            ExcelCell cell = (ExcelCell)range;
            int row = cell.getRow().getIndex();
            int column = cell.getColumn().getIndex();
            return new RangeReference(cell.getWorksheet(), null, true, Kind.CELL, row, column, row, column, true, true, true, true);
        }
        CellRange cells = (CellRange)range;
        // A range covering every row prints as columns (A:C), and one covering every column prints
        // as rows (1:3); a range covering both counts as columns because height is checked first.
        // Anything that is not an ExcelCell must be a CellRange.
        Kind kind = cells.getHeight() == ExcelRowCollection.MAX_ROWS ? Kind.COLUMNS
                : cells.getWidth() == ExcelColumnCollection.MAX_COLUMNS ? Kind.ROWS : Kind.AREA;
        return new RangeReference(cells.getSheet(), null, true, kind, cells.getFirstRowIndex(), cells.getFirstColumnIndex(),
                cells.getLastRowIndex(), cells.getLastColumnIndex(), true, true, true, true);
    }

    /**
     * Reads an A1 reference as from the given sheet; null when the text is not one. A sheet name
     * that no sheet has gives a reference with no target.
     */
    public static RangeReference tryParse(ExcelFile file, String text, ExcelWorksheet worksheet) {
        int separator = sheetSeparator(text);
        // When there is no '!', separator is -1 and the whole text is the area.
        String area = text.substring(separator + 1);
        ExcelWorksheet sheet = worksheet;
        String sheetName = null;
        // When a sheet name is written, the passed worksheet is ignored; an unknown name leaves
        // sheet null but keeps sheetName so the text can still print.
        if (separator >= 0) {
            sheetName = unquote(text.substring(0, separator));
            sheet = file.getWorksheets().get(sheetName);
        }
        boolean hasSheetName = separator >= 0;

        try {
            Matcher matcher = CELLS.matcher(area);
            if (matcher.matches()) {
                // Row digits are checked against MAX_ROWS and made zero-based, so B3 gives row 2.
                int row = row(matcher.group(4));
                int column = column(matcher.group(2));
                // No second corner means a single cell, and the same two '$' flags apply to both
                // corners.
                if (matcher.group(6) == null)
                    return new RangeReference(sheet, sheetName, hasSheetName, Kind.CELL, row, column, row, column,
                            !matcher.group(3).isEmpty(), !matcher.group(1).isEmpty(), !matcher.group(3).isEmpty(), !matcher.group(1).isEmpty());
                // Group 3 is the row '$' and group 1 the column '$' of the first corner; groups 7
                // and 5 are the same for the second corner.
                return new RangeReference(sheet, sheetName, hasSheetName, Kind.AREA, row, column, row(matcher.group(8)), column(matcher.group(6)),
                        !matcher.group(3).isEmpty(), !matcher.group(1).isEmpty(), !matcher.group(7).isEmpty(), !matcher.group(5).isEmpty());
            }
            matcher = COLUMNS.matcher(area);
            // Whole columns span rows 0 to MAX_ROWS - 1, and their row flags are false because no
            // row is written.
            if (matcher.matches())
                return new RangeReference(sheet, sheetName, hasSheetName, Kind.COLUMNS, 0, column(matcher.group(2)), ExcelRowCollection.MAX_ROWS - 1,
                        column(matcher.group(4)), false, !matcher.group(1).isEmpty(), false, !matcher.group(3).isEmpty());
            matcher = ROWS.matcher(area);
            // Whole rows span columns 0 to MAX_COLUMNS - 1, and their column flags are false.
            if (matcher.matches())
                return new RangeReference(sheet, sheetName, hasSheetName, Kind.ROWS, row(matcher.group(2)), 0, row(matcher.group(4)),
                        ExcelColumnCollection.MAX_COLUMNS - 1, !matcher.group(1).isEmpty(), false, !matcher.group(3).isEmpty(), false);
        } catch (IllegalArgumentException outsideSheet) {
            // A row or column beyond the sheet: the text is not a reference.
        }
        // Text that matches none of the three patterns, such as a name, gives null so that
        // ExcelReference.parse can go on to tables and defined names.
        return null;
    }

    private static int row(String digits) {
        // Seven digits always fit in an int; 0 and anything past MAX_ROWS are rejected through the
        // exception caught in tryParse.
        int row = Integer.parseInt(digits);
        if (row < 1 || row > ExcelRowCollection.MAX_ROWS)
            throw new IllegalArgumentException("Row outside the sheet.");
        return row - 1;
    }

    private static int column(String letters) {
        return ExcelColumnCollection.columnNameToIndex(letters);
    }

    /**
     * The index of the '!' that ends a leading sheet name, quoted or not, or -1.
     */
    static int sheetSeparator(String text) {
        // Inside a quoted name, a doubled quote is an escaped quote and is skipped, and the next
        // single quote closes the name; only a '!' right after it counts. So 'It''s'!A1 gives 7,
        // and 'A'B!C gives -1.
        if (text.startsWith("'")) {
            for (int i = 1; i < text.length(); i++) {
                if (text.charAt(i) != '\'')
                    continue;
                if (i + 1 < text.length() && text.charAt(i + 1) == '\'')
                    i++;
                else
                    return i + 1 < text.length() && text.charAt(i + 1) == '!' ? i + 1 : -1;
            }
            return -1;
        }
        // An unquoted sheet name ends at the first '!', wherever it is.
        return text.indexOf('!');
    }

    /**
     * 'My Sheet' gives My Sheet, and 'It''s' gives It's.
     */
    static String unquote(String sheetName) {
        // A lone quote, or text not wrapped in quotes at both ends, comes back unchanged.
        if (sheetName.length() >= 2 && sheetName.startsWith("'") && sheetName.endsWith("'"))
            return sheetName.substring(1, sheetName.length() - 1).replace("''", "'");
        return sheetName;
    }

    public ExcelWorksheet getWorksheet() {
        return sheet;
    }

    /**
     * Points the reference at the same cells of another sheet; true when the sheet changed.
     */
    public boolean setWorksheet(ExcelWorksheet worksheet) {
        // The sheets are compared by identity, so passing the same sheet object changes nothing
        // and returns false.
        if (sheet == worksheet)
            return false;
        sheet = worksheet;
        return true;
    }

    /**
     * A single cell gives the ExcelCell, anything else a CellRange; null when the sheet is unknown.
     */
    @Override
    public Object getTarget() {
        if (sheet == null)
            return null;
        // CELL gives the cell itself; AREA, COLUMNS and ROWS all give a CellRange over the stored
        // corners.
        if (kind == Kind.CELL)
            return sheet.getCell(firstRow, firstColumn);
        return CellRange.create(sheet, firstRow, firstColumn, lastRow, lastColumn);
    }

    @Override
    public CellRange getRange() {
        // Unlike getTarget, a single cell also comes back here as a one-cell CellRange.
        return sheet != null ? CellRange.create(sheet, firstRow, firstColumn, lastRow, lastColumn) : null;
    }

    /**
     * The reference with the sheet's current name, quoted where needed, and the original '$' marks.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        // After setWorksheet the prefix shows the new sheet's name, while a reference parsed
        // without a sheet name prints without a prefix even when its sheet is known.
        if (hasSheetName)
            text.append(ExcelWorksheet.quoteSheetName(sheet != null ? sheet.getName() : sheetName)).append('!');
        switch (kind) {
            case CELL:
                appendColumn(text, firstColumn, firstColumnAbsolute);
                appendRow(text, firstRow, firstRowAbsolute);
                break;
            case AREA:
                appendColumn(text, firstColumn, firstColumnAbsolute);
                appendRow(text, firstRow, firstRowAbsolute);
                text.append(':');
                appendColumn(text, lastColumn, lastColumnAbsolute);
                appendRow(text, lastRow, lastRowAbsolute);
                break;
            case COLUMNS:
                appendColumn(text, firstColumn, firstColumnAbsolute);
                text.append(':');
                appendColumn(text, lastColumn, lastColumnAbsolute);
                break;
            case ROWS:
                appendRow(text, firstRow, firstRowAbsolute);
                text.append(':');
                appendRow(text, lastRow, lastRowAbsolute);
                break;
        }
        return text.toString();
    }

    private static void appendColumn(StringBuilder text, int column, boolean absolute) {
        text.append(absolute ? "$" : "").append(ExcelColumnCollection.columnIndexToName(column));
    }

    private static void appendRow(StringBuilder text, int row, boolean absolute) {
        // Rows are stored zero-based, so index 0 prints as 1.
        text.append(absolute ? "$" : "").append(row + 1);
    }
}
