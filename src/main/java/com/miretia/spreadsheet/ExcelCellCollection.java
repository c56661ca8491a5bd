package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The allocated cells of a row, by column index. Cells are allocated on first access, up to the
 * index asked for.
 */
public final class ExcelCellCollection {

    private final ExcelRow row;
    private final List<ExcelCell> cells = new ArrayList<>();

    ExcelCellCollection(ExcelRow row) {
        this.row = row;
    }

    ExcelCellCollection(ExcelRow row, ExcelCellCollection source) {
        this(row);
        for (ExcelCell cell : source.cells)
            cells.add(new ExcelCell(row, cell));
    }

    public int size() {
        return cells.size();
    }

    public ExcelCell get(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= ExcelColumnCollection.MAX_COLUMNS)
            throw new IndexOutOfBoundsException("Column index " + columnIndex + " is outside the sheet.");
        while (cells.size() <= columnIndex)
            cells.add(new ExcelCell(row, cells.size()));
        return cells.get(columnIndex);
    }

    void remove(int columnIndex) {
        if (columnIndex >= cells.size())
            return;
        cells.remove(columnIndex);
        for (int i = columnIndex; i < cells.size(); i++)
            cells.get(i).setColumnIndex(i);
    }

    /**
     * The rightmost cell with a value, or null. Only this cell's text can spill to the right.
     */
    ExcelCell getLastCellWithValue() {
        for (int i = cells.size() - 1; i >= 0; i--)
            if (cells.get(i).getValue() != null)
                return cells.get(i);
        return null;
    }
}
