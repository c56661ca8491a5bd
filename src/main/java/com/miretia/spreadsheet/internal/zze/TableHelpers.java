/*
 * Checks whether a cell lies inside any table range on its own worksheet.
 */
package com.miretia.spreadsheet.internal.zze;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.tables.Table;

/**
 * Table helpers.
 */
public final class TableHelpers {

    private TableHelpers() {
    }

    /**
     * Whether the cell lies in a table of its sheet.
     */
    public static boolean isInTable(ExcelCell cell) {
        int row = cell.getRow().getIndex();
        int column = cell.getColumn().getIndex();
        // Each table's range is tested with inclusive bounds on both axes, and the loop returns at
        // the first match, so overlapping tables do not matter.
        for (Table table : cell.getWorksheet().getTables()) {
            CellRange range = table.getRange();
            if (row >= range.getFirstRowIndex() && row <= range.getLastRowIndex()
                    && column >= range.getFirstColumnIndex() && column <= range.getLastColumnIndex())
                return true;
        }
        // Also reached when the sheet has no tables.
        return false;
    }
}
