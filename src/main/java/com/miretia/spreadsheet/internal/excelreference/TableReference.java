package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.tables.Table;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A table reference: "Sales" (the data rows), "Sales[Amount]" (one column's data), "Sales[@Amount]"
 * or "Sales[[#This Row],[Amount]]" (that column in the calculated cell's row).
 */
public final class TableReference extends ExcelReference {

    private static final Pattern TABLE = Pattern.compile("([\\p{L}_\\\\][\\p{L}\\p{N}_.\\\\]*)(?:\\[(.*)\\])?");
    private static final Pattern THIS_ROW = Pattern.compile("(?:@|\\[#This Row\\],)\\[?([^\\[\\]]+)\\]?", Pattern.CASE_INSENSITIVE);

    private final Table table;
    // Column index within the table, or -1 for all columns.
    private final int column;
    private final boolean thisRow;

    private TableReference(Table table, int column, boolean thisRow) {
        super(ExcelReferenceType.TABLE, table, null, null);
        this.table = table;
        this.column = column;
        this.thisRow = thisRow;
    }

    /**
     * Null when the text is not a reference to an existing table and column.
     */
    static TableReference parse(ExcelFile file, String text) {
        Matcher matcher = TABLE.matcher(text);
        if (!matcher.matches())
            return null;
        Table table = null;
        for (ExcelWorksheet worksheet : file.getWorksheets())
            if (table == null)
                table = worksheet.getTables().get(matcher.group(1));
        if (table == null)
            return null;

        String specifier = matcher.group(2);
        if (specifier == null || specifier.isEmpty())
            return new TableReference(table, -1, false);

        Matcher thisRow = THIS_ROW.matcher(specifier);
        boolean isThisRow = thisRow.matches();
        int column = columnIndex(table, isThisRow ? thisRow.group(1) : specifier.replaceAll("^\\[|\\]$", ""));
        return column >= 0 ? new TableReference(table, column, isThisRow) : null;
    }

    private static int columnIndex(Table table, String columnName) {
        if (!table.hasHeaders())
            return -1;
        CellRange range = table.getRange();
        for (int i = 0; i < range.getWidth(); i++) {
            Object header = range.get(0, i).getValue();
            if (header != null && header.toString().equalsIgnoreCase(columnName))
                return i;
        }
        return -1;
    }

    /**
     * Whether only the calculated cell's row is meant.
     */
    public boolean isThisRow() {
        return thisRow;
    }

    /**
     * The referenced cells, over all data rows (narrowing to one row is left to the caller).
     */
    public CellRange getDataRange() {
        CellRange range = table.getRange();
        int firstRow = table.hasHeaders() ? range.getFirstRowIndex() + 1 : range.getFirstRowIndex();
        int lastRow = range.getLastRowIndex();
        int firstColumn = column >= 0 ? range.getFirstColumnIndex() + column : range.getFirstColumnIndex();
        int lastColumn = column >= 0 ? firstColumn : range.getLastColumnIndex();
        return range.getSubrangeAbsolute(firstRow, firstColumn, lastRow, lastColumn);
    }

    @Override
    public CellRange getRange() {
        return getDataRange();
    }

    @Override
    public String toString() {
        String name = table.getName();
        return column >= 0 ? name + "[" + (thisRow ? "@" : "") + table.getRange().get(0, column).getValue() + "]" : name;
    }
}
