package com.miretia.spreadsheet.tables;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.RowColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TableCollection implements Iterable<Table> {

    private final ExcelWorksheet worksheet;
    private final List<Table> tables = new ArrayList<>();

    private TableCollection(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    public static TableCollection create(ExcelWorksheet worksheet) {
        return new TableCollection(worksheet);
    }

    /**
     * Copies of the tables of source over the same cells of worksheet. Table names are unique in a
     * workbook, so each copy takes the first free name of the form name_2, name_3 and so on.
     */
    public static TableCollection copyTo(ExcelWorksheet worksheet, TableCollection source) {
        TableCollection collection = new TableCollection(worksheet);
        for (Table table : source.tables) {
            String name;
            int number = 2;
            do
                name = table.getName() + "_" + number++;
            while (collection.isNameUsed(name));
            collection.add(name, CellRange.copyTo(worksheet, table.getRange()), table.hasHeaders());
        }
        return collection;
    }

    private boolean isNameUsed(String name) {
        if (get(name) != null)
            return true;
        for (ExcelWorksheet sheet : worksheet.getWorksheets())
            if (sheet.getTables().get(name) != null)
                return true;
        return false;
    }

    /**
     * range is an A1 range on this sheet, such as "A1:C10".
     */
    public Table add(String name, String range, boolean hasHeaders) {
        String[] corners = range.split(":");
        RowColumn first = CellRange.positionToRowColumn(corners[0]);
        RowColumn last = CellRange.positionToRowColumn(corners[corners.length - 1]);
        return add(name, CellRange.create(worksheet, first.getRow(), first.getColumn(), last.getRow(), last.getColumn()), hasHeaders);
    }

    public Table add(String name, CellRange range, boolean hasHeaders) {
        Table table = new Table(name, range, hasHeaders);
        tables.add(table);
        return table;
    }

    public Table get(int index) {
        return tables.get(index);
    }

    /**
     * Table names ignore case. Null when no table has the name.
     */
    public Table get(String name) {
        for (Table table : tables)
            if (table.getName().equalsIgnoreCase(name))
                return table;
        return null;
    }

    @Override
    public Iterator<Table> iterator() {
        return tables.iterator();
    }
}
