/*
 * Holds one sheet's pivot tables in the order they were added: add builds a table at a top-left
 * cell, and copyTo rebuilds another collection's tables on a new sheet.
 */
package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The pivot tables of a sheet. */
public final class PivotTableCollection implements Iterable<PivotTable> {

    private final ExcelWorksheet worksheet;
    private final List<PivotTable> pivotTables = new ArrayList<>();

    private PivotTableCollection(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    public static PivotTableCollection create(ExcelWorksheet worksheet) {
        return new PivotTableCollection(worksheet);
    }

    /** Copies of the source's pivot tables, at the same cells of the sheet. */
    public static PivotTableCollection copyTo(ExcelWorksheet worksheet, PivotTableCollection source) {
        // The copies share the source tables' pivot caches, not copies of them.
        PivotTableCollection collection = new PivotTableCollection(worksheet);
        for (PivotTable pivotTable : source.pivotTables) {
            ExcelCell location = pivotTable.getLocation();
            // The location is found again by indexes, so a table at row 2, column 3 of the source
            // sits at row 2, column 3 of the new sheet.
            collection.pivotTables.add(new PivotTable(pivotTable.getPivotCache(),
                    worksheet.getCell(location.getRow().getIndex(), location.getColumn().getIndex())));
        }
        return collection;
    }

    public PivotTable add(PivotCache pivotCache, String name, String topLeftCellRef) {
        // The A1 reference is resolved to a cell of this collection's sheet.
        return add(pivotCache, name, worksheet.getCell(topLeftCellRef));
    }

    /** The name is not kept: nothing reads it. */
    public PivotTable add(PivotCache pivotCache, String name, ExcelCell topLeftCell) {
        // The table takes one pivot field per cache field as the cache stands now; fields added to
        // the cache later do not appear in it.
        PivotTable pivotTable = new PivotTable(pivotCache, topLeftCell);
        pivotTables.add(pivotTable);
        return pivotTable;
    }

    public void clear() {
        // Removes only the tables of this sheet; their caches stay in the workbook's collection.
        pivotTables.clear();
    }

    @Override
    public Iterator<PivotTable> iterator() {
        return pivotTables.iterator();
    }
}
