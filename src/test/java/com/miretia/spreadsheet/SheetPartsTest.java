/*
 * Checks the per-sheet objects kept beside the cells: tables, data validations, the auto-filter,
 * sort state, drawing ids, headers and footers, print options, tab colour, revision stamps and the
 * background picture. setUp gives each test a fresh workbook with a "Data" sheet. Most tests copy
 * that sheet with addCopy and check that the copy's parts point at the copy, or that clear resets
 * the source.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.charts.ExcelChart;
import com.miretia.spreadsheet.tables.Table;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class SheetPartsTest {

    private ExcelFile file;
    private ExcelWorksheet sheet;

    @BeforeEach
    void setUp() {
        file = new ExcelFile();
        sheet = file.getWorksheets().add("Data");
    }

    /**
     * r1, c1 is the top-left and r2, c2 the bottom-right, zero-based and inclusive, so 0, 0, 9, 2
     * is A1:C10.
     */
    private static CellRange range(ExcelWorksheet worksheet, int r1, int c1, int r2, int c2) {
        return CellRange.create(worksheet, r1, c1, r2, c2);
    }

    @Test
    void tablesAreFoundByNameOrIndexAndCopiedUnderNewNames() {
        Table table = sheet.addTable("Sales", "B2:D5", true);
        // Table lookup by name ignores case.
        assertSame(table, sheet.getTable("SALES"));
        assertSame(table, sheet.getTable(0));
        assertNull(sheet.getTable("Other"));
        assertEquals("B2:D5", table.getRange().getName());

        // The copied table is renamed Sales_2, and its range moves to the copy at the same
        // address.
        ExcelWorksheet copy = file.getWorksheets().addCopy("Copy", sheet);
        Table copied = copy.getTable(0);
        assertEquals("Sales_2", copied.getName());
        assertSame(copy, copied.getRange().getSheet());
        assertEquals("B2:D5", copied.getRange().getName());
    }

    @Test
    void dataValidationsCountUntilCleared() {
        assertFalse(sheet.hasDataValidationRules());
        // addDataValidation reports true when the rule is added.
        assertTrue(sheet.addDataValidation(new DataValidation(range(sheet, 0, 0, 9, 0))));
        assertTrue(sheet.hasDataValidationRules());

        ExcelWorksheet copy = file.getWorksheets().addCopy("Copy", sheet);
        // The rule in the copy is tied to the copy, not to Data.
        DataValidation rule = copy.getDataValidations().iterator().next();
        assertSame(copy, rule.getRange().getSheet());

        sheet.clear();
        assertFalse(sheet.hasDataValidationRules());
    }

    @Test
    void filterSetsFilterDatabaseNameAndModeFollowsColumns() {
        AutoFilter filter = new AutoFilter(range(sheet, 0, 0, 9, 2));
        // A criterion on column index 1 is what puts the sheet into filter mode.
        filter.getColumns().add(1).setFilter("Apples");
        sheet.setFilter(filter);
        assertTrue(sheet.isFilterMode());
        // setFilter also defines the built-in _FilterDatabase name over the filter range.
        assertEquals("A1:C10", sheet.getNamedRange("_xlnm._FilterDatabase").getRange().getName());

        ExcelWorksheet other = file.getWorksheets().add("Other");
        // A filter whose range lies on another sheet is rejected.
        assertThrows(IllegalArgumentException.class, () -> sheet.setFilter(new AutoFilter(range(other, 0, 0, 1, 1))));

        // Replacing the filter shows all rows of the old one.
        sheet.setFilter(new AutoFilter(range(sheet, 0, 0, 4, 1)));
        // The new filter has no column criteria, so filter mode goes off and the old filter's
        // column loses its criterion.
        assertFalse(sheet.isFilterMode());
        assertNull(filter.getColumns().getItems().iterator().next().getFilter());
    }

    @Test
    void sortMustLieOnTheSheetAndFollowsACopy() {
        ExcelWorksheet other = file.getWorksheets().add("Other");
        // A sort range on another sheet is rejected.
        assertThrows(IllegalArgumentException.class, () -> sheet.setSort(new SortState(range(other, 0, 0, 3, 0))));

        sheet.setSort(new SortState(range(sheet, 0, 0, 3, 0)));
        ExcelWorksheet copy = file.getWorksheets().addCopy("Copy", sheet);
        // The copy's sort range moves to the copy with the same address.
        assertSame(copy, copy.getSort().getRange().getSheet());
        assertEquals("A1:A4", copy.getSort().getRange().getName());
    }

    @Test
    void drawingIdsSkipReservedAndUsedIds() {
        // With id 2 reserved, the first chart is given 3, and allocateDrawingId then returns 4.
        sheet.reserveDrawingId(2);
        ExcelChart chart = sheet.getCharts().add();
        assertEquals(3, chart.getMetadata().getId());
        assertTrue(sheet.containsDrawing(chart));
        assertEquals(4, sheet.allocateDrawingId());

        // A copy keeps the chart ids and the reserved ids.
        ExcelWorksheet copy = file.getWorksheets().addCopy("Copy", sheet);
        ExcelChart copied = copy.getCharts().iterator().next();
        assertEquals(3, copied.getMetadata().getId());
        assertTrue(copy.containsDrawing(copied));
        // The copy holds its own chart object rather than the source's.
        assertFalse(copy.containsDrawing(chart));
        // The copy's next id is 4 as well.
        assertEquals(4, copy.allocateDrawingId());

        sheet.removeDrawing(chart);
        assertFalse(sheet.containsDrawing(chart));
        // After the chart with id 3 is removed, a new chart still gets 4, not the freed 3.
        assertEquals(4, sheet.getCharts().add().getMetadata().getId());
    }

    @Test
    void headerFooterAndPrintOptionsAreCopiedAndCleared() {
        // A new sheet has no headers or footers and prints in portrait.
        assertFalse(sheet.hasHeadersFooters());
        sheet.getHeadersFooters().setHeader("Report");
        assertTrue(sheet.getPrintOptions().isPortrait());
        sheet.getPrintOptions().setPortrait(false);

        ExcelWorksheet copy = file.getWorksheets().addCopy("Copy", sheet);
        assertEquals("Report", copy.getHeadersFooters().getHeader());
        assertFalse(copy.getPrintOptions().isPortrait());

        // Clearing the sheet drops the header text.
        sheet.clear();
        assertNull(sheet.getHeadersFooters().getHeader());
    }

    @Test
    void tabColourRoundTrips() {
        // A new sheet's tab colour is empty.
        assertTrue(sheet.getTabColor().isEmpty());
        // The three components 255, 128, 0 read back as 0xFFFF8000, with an alpha of 0xFF.
        sheet.setTabColor(SpreadsheetColor.fromArgb(255, 128, 0));
        assertEquals(0xFFFF8000, sheet.getTabColor().getArgb());
        assertFalse(sheet.getTabColor().isEmpty());
    }

    @Test
    void revisionBumpsTheCommentAndHyperlinkStamps() {
        // After setRevision(7), the comment and hyperlink collections each read 1, not 7.
        sheet.setRevision(7);
        assertEquals(1, sheet.getComments().revision);
        assertEquals(1, sheet.getHyperlinks().revision);
    }

    @Test
    void backgroundPictureFromFile(@TempDir Path dir) throws IOException {
        // The same bytes are written under a .PNG and a .txt name. Only the upper-case .PNG file
        // is accepted, so the extension decides.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Path png = Files.write(dir.resolve("back.PNG"), bytes);
        sheet.setBackgroundPicture(png.toString());
        assertEquals(ExcelPictureFormat.PNG, sheet.getBackgroundPictureFormat());
        // The stream returns the file's bytes unchanged.
        try (InputStream in = sheet.getBackgroundPictureStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        Path text = Files.write(dir.resolve("back.txt"), bytes);
        // The same bytes under a .txt name are rejected.
        assertThrows(IllegalArgumentException.class, () -> sheet.setBackgroundPicture(text.toString()));

        sheet.deleteBackgroundPicture();
        // After deletion there is no stream, and the format getter returns JPEG.
        assertNull(sheet.getBackgroundPictureStream());
        assertEquals(ExcelPictureFormat.JPEG, sheet.getBackgroundPictureFormat());
    }
}
