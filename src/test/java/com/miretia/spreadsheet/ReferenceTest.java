/*
 * Checks how reference text is parsed into ExcelReference values and written back. The forms
 * covered are cell and range addresses, sheet-qualified addresses, defined names, structured table
 * references, and text that is none of these. Each reference is parsed with "Data" as the current
 * sheet. The tests check both the target it resolves to and its normalized text. A second sheet
 * whose name contains a space exercises quoting.
 */
package com.miretia.spreadsheet;

import com.miretia.internal.core.collections.Lists;
import com.miretia.spreadsheet.internal.excelreference.ExcelReferenceType;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ReferenceTest {

    private final ExcelFile file = new ExcelFile();
    private final ExcelWorksheet data = file.getWorksheets().add("Data");
    private final ExcelWorksheet other = file.getWorksheets().add("My Sheet");

    /**
     * Parses with "Data" as the current sheet, so unqualified addresses and local names resolve
     * against it.
     */
    private ExcelReference parse(String text) {
        return ExcelReference.parse(file, text, data);
    }

    @Test
    void namedRangesAndReferencesReachCells() {
        // The 0, 0 to 1, 1 bounds cover the two-by-two block A1:B2.
        data.addNamedRange("Prices", data.getCells().getSubrangeAbsolute(0, 0, 1, 1));
        assertEquals("A1:B2", data.getNamedRange("Prices").getRange().getName());

        // From another sheet, the Data prefix still yields the four cells of A1:B2, and the last
        // is the very B2 object held by Data.
        List<ExcelCell> cells = Lists.toList(other.getCellsFromReference("Data!A1:B2"));
        assertEquals(4, cells.size());
        assertSame(data.getCell("B2"), cells.get(3));
        // A space joins two references into a union: the four cells of Prices plus D4 give five.
        assertEquals(5, Lists.toList(data.getCellsFromReference("Prices D4")).size());

        // "Prices" was added on Data without the workbook flag, so it does not resolve from My
        // Sheet.
        AbstractRange prices = other.getRangeFromReference("Prices");
        assertNull(prices);
        prices = data.getRangeFromReference("Prices");
        assertEquals("A1:B2", prices.getName());
        assertSame(data, prices.getSheet());
        assertNull(data.getRangeFromReference("Nothing"));

        // A name is quoted when it has a space or is short text such as B12 or c. An apostrophe
        // inside quotes is doubled.
        assertEquals("'My Sheet'", ExcelWorksheet.quoteSheetName("My Sheet"));
        assertEquals("Data", ExcelWorksheet.quoteSheetName("Data"));
        assertEquals("'B12'", ExcelWorksheet.quoteSheetName("B12"));
        assertEquals("'c'", ExcelWorksheet.quoteSheetName("c"));
        assertEquals("'It''s'", ExcelWorksheet.quoteSheetName("It's"));
    }

    @Test
    void referenceTextIsReadAndWrittenBack() {
        // Each pair is input text and its written form. Letters are upper-cased and range ends are
        // ordered (C$3:A1 becomes A1:C$3, 7:3 becomes 3:7). Sheet names take their stored case,
        // and an unknown sheet is kept as written. XFD1048576 is the largest cell accepted.
        String[][] cases = {
            {"a1", "A1"}, {"$B$2", "$B$2"}, {"C$3:A1", "A1:C$3"}, {"$C:A", "A:$C"}, {"7:3", "3:7"},
            {"data!a1", "Data!A1"}, {"'My Sheet'!A1:B2", "'My Sheet'!A1:B2"}, {"XFD1048576", "XFD1048576"},
            {"Nope!A1", "Nope!A1"},
        };
        for (String[] c : cases) {
            ExcelReference ref = parse(c[0]);
            assertEquals(ExcelReferenceType.ABSTRACT_RANGE, ref.getType(), c[0]);
            assertEquals(c[1], ref.toString(), c[0]);
        }
        assertInstanceOf(ExcelCell.class, parse("B2").getTarget());
        assertSame(other, ((CellRange)parse("'My Sheet'!A1:B2").getTarget()).getSheet());
        // A whole-column range spans all MAX_ROWS rows.
        assertEquals(ExcelRowCollection.MAX_ROWS, ((CellRange)parse("B:B").getTarget()).getHeight());
        // A reference to an unknown sheet still parses as a range but has no target.
        assertNull(parse("Nope!A1").getTarget());

        // Each of these falls back to a constant: a column past XFD, row zero, a row past 1048576,
        // digits before letters, a name on an unknown sheet, and a dangling colon.
        for (String text : new String[] {"XFE1", "A0", "A1048577", "1A", "Nope!Name", "A1:"})
            assertEquals(ExcelReferenceType.CONSTANT, parse(text).getType(), text);

        // The written form follows a rename of the sheet.
        ExcelReference ref = parse("Data!$A$1");
        data.setName("It's");
        assertEquals("'It''s'!$A$1", ref.toString());
        // The quoted name with its doubled apostrophe parses back to the renamed sheet.
        assertSame(data, parse("'It''s'!A1").getRange().getSheet());
    }

    @Test
    void tableReferencesReachDataColumnsAndRows() {
        // The header texts name the table columns. With the header row at 2, the table's data rows
        // in B2:C5 are 3 to 5.
        data.getCell("B2").setValue("Item");
        data.getCell("C2").setValue("Amount");
        data.addTable("Sales", "B2:C5", true);
        // A bare table name gives the data body, and a column name matches regardless of case.
        // This Row with a column gives that column's data rows.
        String[][] cases = {
            {"Sales", "B3:C5"}, {"sales[amount]", "C3:C5"}, {"Sales[[#This Row],[Item]]", "B3:B5"},
        };
        for (String[] c : cases) {
            ExcelReference ref = parse(c[0]);
            assertEquals(ExcelReferenceType.TABLE, ref.getType(), c[0]);
            assertEquals(c[1], ref.getRange().getName(), c[0]);
        }
        // The written form shortens the This Row specifier to the @ notation.
        assertEquals("Sales[@Item]", parse("Sales[[#This Row],[Item]]").toString());
        // A column the table does not have turns the text into a constant.
        assertEquals(ExcelReferenceType.CONSTANT, parse("Sales[Price]").getType());
    }

    @Test
    void localNamesComeBeforeWorkbookNames() {
        // The third argument makes the first Total workbook-wide, while the second Total is local
        // to My Sheet.
        data.addNamedRange("Total", CellRange.create(data, 0, 0, 0, 0), true);
        other.addNamedRange("Total", CellRange.create(other, 4, 4, 4, 4));
        // From Data only the workbook Total is found, while My Sheet finds its own local one
        // first.
        assertEquals("A1", data.getRangeFromReference("Total").getName());
        assertEquals("E5", other.getRangeFromReference("Total").getName());
        assertSame(other, other.getRangeFromReference("Total").getSheet());
        // My Sheet already has Total, so adding TOTAL there is rejected, and names compare
        // ignoring case.
        assertThrows(IllegalArgumentException.class,
            () -> other.addNamedRange("TOTAL", CellRange.create(other, 0, 0, 0, 0)));

        // The sheet prefix selects My Sheet's Total, and the text is written back unchanged.
        ExcelReference qualified = parse("'My Sheet'!Total");
        assertEquals(ExcelReferenceType.DEFINED_NAME, qualified.getType());
        assertEquals("'My Sheet'!Total", qualified.toString());
        assertSame(other.getRangeFromReference("Total").getSheet(), other);

        // Clearing a sheet drops its local names only.
        other.clear();
        assertEquals("A1", other.getRangeFromReference("Total").getName());
        // Once the local name is gone, My Sheet resolves Total to the workbook name on Data.
        assertSame(data, other.getRangeFromReference("Total").getSheet());
    }
}
