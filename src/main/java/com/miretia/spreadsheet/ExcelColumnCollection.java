package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a sheet. Columns are allocated on first access, up to the index asked for.
 */
public final class ExcelColumnCollection {

    public static final int MAX_COLUMNS = 16384;

    private final ExcelWorksheet worksheet;
    private final List<ExcelColumn> columns = new ArrayList<>();

    ExcelColumnCollection(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    ExcelColumnCollection(ExcelWorksheet worksheet, ExcelColumnCollection source) {
        this(worksheet);
        for (ExcelColumn column : source.columns)
            columns.add(new ExcelColumn(this, column));
    }

    ExcelWorksheet getWorksheet() {
        return worksheet;
    }

    public ExcelColumn get(int index) {
        if (index < 0 || index >= MAX_COLUMNS)
            throw new IndexOutOfBoundsException("Column index " + index + " is outside the sheet.");
        while (columns.size() <= index)
            columns.add(new ExcelColumn(this, columns.size()));
        return columns.get(index);
    }

    /**
     * By column name, e.g. "C".
     */
    public ExcelColumn get(String name) {
        return get(columnNameToIndex(name));
    }

    /**
     * Deletes the column: the columns and cells to its right move one column left.
     */
    public void remove(int index) {
        if (index < columns.size()) {
            columns.remove(index);
            for (int i = index; i < columns.size(); i++)
                columns.get(i).setIndex(i);
        }
        for (ExcelRow row : worksheet.getRows())
            row.getAllocatedCells().remove(index);
    }

    void clear() {
        columns.clear();
    }

    /**
     * 0 gives "A", 25 "Z", 26 "AA".
     */
    public static String columnIndexToName(int index) {
        StringBuilder name = new StringBuilder();
        for (int i = index + 1; i > 0; i = (i - 1) / 26)
            name.insert(0, (char)('A' + (i - 1) % 26));
        return name.toString();
    }

    /**
     * "A" gives 0, ignoring case. Throws when the text is not a column name of the sheet.
     */
    public static int columnNameToIndex(String name) {
        int index = 0;
        for (char ch : name.toCharArray()) {
            char upper = Character.toUpperCase(ch);
            if (upper < 'A' || upper > 'Z' || index > MAX_COLUMNS)
                throw new IllegalArgumentException("Invalid column name '" + name + "'.");
            index = index * 26 + (upper - 'A' + 1);
        }
        if (index < 1 || index > MAX_COLUMNS)
            throw new IllegalArgumentException("Invalid column name '" + name + "'.");
        return index - 1;
    }
}
