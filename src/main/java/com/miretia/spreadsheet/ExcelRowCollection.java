package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a sheet. Rows are allocated on first access, up to the index asked for.
 */
public final class ExcelRowCollection implements Iterable<ExcelRow> {

    public static final int MAX_ROWS = 1048576;

    private final ExcelWorksheet worksheet;
    private final List<ExcelRow> rows = new ArrayList<>();

    ExcelRowCollection(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    /**
     * Copies rows and their cells (values, formulas, styles) onto another sheet.
     */
    ExcelRowCollection(ExcelWorksheet worksheet, ExcelRowCollection source) {
        this(worksheet);
        for (ExcelRow row : source.rows)
            rows.add(new ExcelRow(this, row));
    }

    ExcelWorksheet getWorksheet() {
        return worksheet;
    }

    public int size() {
        return rows.size();
    }

    public ExcelRow get(int index) {
        if (index < 0 || index >= MAX_ROWS)
            throw new IndexOutOfBoundsException("Row index " + index + " is outside the sheet.");
        while (rows.size() <= index)
            rows.add(new ExcelRow(this, rows.size()));
        return rows.get(index);
    }

    /**
     * By row name, e.g. "3" for the row at index 2.
     */
    public ExcelRow get(String name) {
        return get(Integer.parseInt(name.trim()) - 1);
    }

    /**
     * Deletes the row: the rows below move one row up.
     */
    public void remove(int index) {
        if (index >= rows.size())
            return;
        rows.remove(index);
        for (int i = index; i < rows.size(); i++)
            rows.get(i).setIndex(i);
    }

    void clear() {
        rows.clear();
    }

    @Override
    public Iterator<ExcelRow> iterator() {
        return rows.iterator();
    }
}
