/*
 * Checks the core sheet model: sheet and cell lookup, used range and column count, removing rows
 * and columns, sheet-name rules, formula calculation, and how the print area is derived. Each test
 * instance creates its own workbook with a "Data" sheet.
 */
package com.miretia.spreadsheet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WorkbookModelTest {

    private final ExcelFile file = new ExcelFile();
    private final ExcelWorksheet sheet = file.getWorksheets().add("Data");

    @Test
    void cellsRowsAndColumnsOfASheet() {
        // Sheet lookup by name ignores case, and lookup by index is zero-based.
        assertSame(sheet, file.getWorksheets().get("DATA"));
        assertSame(sheet, file.getWorksheets().get(0));
        // B2 is row 1, column 1, and text and index lookups return the same cell object.
        ExcelCell b2 = sheet.getCell("B2");
        b2.setValue(5);
        assertSame(b2, sheet.getCell(1, 1));
        assertEquals(5, sheet.getCell(1, 1).getValue());
        assertEquals(1, b2.getRow().getIndex());
        assertEquals(1, b2.getColumn().getIndex());
        // true limits the used range to cells that hold values.
        assertEquals("B2", sheet.getUsedCellRange(true).getName());
        sheet.getCell("D4").setValue("x");
        // With D4 filled, four columns, A to D, are in use.
        assertEquals(4, sheet.calculateMaxUsedColumns());

        // Removing a row or column moves the cells after it back by one.
        sheet.removeRow(0);
        assertEquals("x", sheet.getCell("D3").getValue());
        // The cell object keeps its identity, and its name changes from B2 to B1 after the first
        // row goes.
        assertEquals("B1", b2.getName());
        sheet.removeColumn(0);
        assertEquals("x", sheet.getCell("C3").getValue());
        // After both removals the values sit at A1 (from B2) and C3 (from D4), so the used range
        // is A1:C3.
        assertEquals("A1:C3", sheet.getUsedCellRange(true).getName());

        sheet.clear();
        // After clear, even the allocated-cell range is null, and the old cell holds no value.
        assertNull(sheet.getUsedCellRange(false));
        assertNull(sheet.getCell("C3").getValue());
    }

    @Test
    void usedRangeSkipsAllocatedButEmptyCells() {
        // Reading E9 allocates cells without giving them values. false counts allocated cells and
        // gives A1:E9, while true finds no values and returns null.
        sheet.getCell("E9");
        assertEquals("A1:E9", sheet.getUsedCellRange(false).getName());
        assertNull(sheet.getUsedCellRange(true));

        sheet.getCell("C3").setValue(1);
        sheet.getCell("B6").setValue(2);
        // Values at C3 and B6 span rows 3 to 6 and columns B to C, giving B3:C6.
        assertEquals("B3:C6", sheet.getUsedCellRange(true).getName());
    }

    @Test
    void sheetNamesAreValidated() {
        ExcelWorksheetCollection sheets = file.getWorksheets();
        // Each of these is rejected: an empty name, DATA as a case-insensitive duplicate, a slash,
        // brackets, a question mark, a colon, and a 32-character name.
        for (String bad : new String[] {"", "DATA", "a/b", "x[1]", "Why?", "a:b", "12345678901234567890123456789012"})
            assertThrows(IllegalArgumentException.class, () -> sheets.add(bad), bad);
        // addCopy applies the same name rules.
        assertThrows(IllegalArgumentException.class, () -> sheets.addCopy("data", sheet));

        // A 31-character name is accepted, and an apostrophe inside a name is allowed.
        sheets.add("1234567890123456789012345678901");
        ExcelWorksheet other = sheets.add("It's ok");
        // A failed rename leaves the old name in place.
        assertThrows(IllegalArgumentException.class, () -> other.setName("data"));
        assertEquals("It's ok", other.getName());
        // The three sheets are Data, the 31-character one and "It's ok", which sits at index 2.
        assertEquals(3, sheets.size());
        assertEquals(2, other.getIndex());
    }

    @Test
    void calculateComputesFormulasThatReadLaterFormulasOnDemand() {
        // A1 reads B5, which reads C9, and calculate evaluates B5 when A1 needs it: (3 + 1) * 2 =
        // 8.
        sheet.getCell("A1").setFormula("=B5*2");
        sheet.getCell("B5").setFormula("=C9+1");
        sheet.getCell("C9").setValue(3);
        sheet.calculate();
        // The formula text survives calculation alongside the computed value.
        assertEquals("=B5*2", sheet.getCell("A1").getFormula());
        assertEquals(8.0, sheet.getCell("A1").getValue());

        // Values stay until the next run, which calculates everything again.
        sheet.getCell("C9").setValue(4);
        assertEquals(8.0, sheet.getCell("A1").getValue());
        sheet.calculate();
        // The new run gives (4 + 1) * 2 = 10.
        assertEquals(10.0, sheet.getCell("A1").getValue());

        // A whole column reads the allocated rows only, and allocates no more.
        sheet.getCell("D1").setFormula("=AVERAGE(C:C)");
        sheet.calculate();
        // C9 holds the only number in column C, so the average is 4.
        assertEquals(4.0, sheet.getCell("D1").getValue());
        // Rows 1 to 9 were already allocated because of C9.
        assertEquals(9, sheet.getRows().size());

        // Setting a plain value removes the formula.
        sheet.getCell("A1").setValue("plain");
        assertNull(sheet.getCell("A1").getFormula());
    }

    @Test
    void printAreaComesFromTheNameOrTheContent() {
        // An empty sheet has no print area.
        assertNull(sheet.getPrintArea());
        sheet.getCell("B2").setValue(1);
        sheet.getCell("D7").setValue(2);
        // Without a name, the print area runs from A1 to the last used cell, D7, not from B2.
        assertEquals("A1:D7", sheet.getPrintArea().getName());

        // Whole columns B:C: the rows come from the content.
        sheet.addNamedRange("_xlnm.Print_Area", CellRange.create(sheet, 0, 1, ExcelRowCollection.MAX_ROWS - 1, 2));
        // The name gives columns B to C, and the used rows 1 to 7 replace its full height.
        assertEquals("B1:C7", sheet.getPrintArea().getName());

        ExcelWorksheet other = file.getWorksheets().add("Other");
        // A name with bounded rows is taken as it is, giving B2:C3 even though Other has no
        // content.
        other.addNamedRange("_xlnm.Print_Area", CellRange.create(other, 1, 1, 2, 2));
        assertEquals("B2:C3", other.getPrintArea().getName());
    }
}
