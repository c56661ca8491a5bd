/*
 * Checks how far the computed print area reaches to the right when a long heading in A1 overflows
 * into the empty cells beside it. setUp gives each test a fresh workbook whose "Data" sheet has
 * the heading in A1 and a number in A2. Each test reads the last printed column, changes one thing
 * that affects the overflow, and reads it again. The changes are column or row visibility,
 * horizontal alignment, wrapping, or the fonts of the text runs.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.StyleRecord;
import com.miretia.spreadsheet.internal.zzc.FontHolder;
import com.miretia.spreadsheet.internal.zzc.RichText;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PrintAreaAutoFitTest {

    private static final String TEXT = "A heading long enough to spill over several columns";

    private ExcelFile file;
    private ExcelWorksheet sheet;
    private ExcelCell heading;

    @BeforeEach
    void setUp() {
        file = new ExcelFile();
        sheet = file.getWorksheets().add("Data");
        heading = sheet.getCell(0, 0);
        heading.setValue(TEXT);
        sheet.getCell(1, 0).setValue(1);
    }

    /**
     * Returns the zero-based last column of the print area, so 0 means printing stops at column A
     * and the heading adds no columns.
     */
    private int lastPrintedColumn() {
        return sheet.getPrintArea().getLastColumnIndex();
    }

    @Test
    void spillSkipsHiddenColumns() {
        // The heading must reach at least column C (index 2), so that hiding column B below still
        // leaves overflow to measure.
        int spill = lastPrintedColumn();
        assertTrue(spill >= 2, "spill " + spill);

        // Hiding column B leaves the text width unchanged, so the overflow has to run one column
        // further to cover the same width.
        sheet.getColumn(1).setHidden(true);
        assertEquals(spill + 1, lastPrintedColumn());

        // Text in a hidden row does not spill at all.
        sheet.getRow(0).setHidden(true);
        assertEquals(0, lastPrintedColumn());
    }

    @Test
    void alignmentAndWrapDecideTheSpill() {
        int left = lastPrintedColumn();
        CellStyle style = heading.getStyle();

        // Centred text must still reach past column A, but it must stop short of the left-aligned
        // reach.
        style.setHorizontalAlignment(HorizontalAlignmentStyle.CENTER);
        int centered = lastPrintedColumn();
        assertTrue(centered < left && centered > 0, left + " " + centered);

        style.setHorizontalAlignment(HorizontalAlignmentStyle.RIGHT);
        // Right-aligned text in column A adds no columns on the right.
        assertEquals(0, lastPrintedColumn());

        style.setHorizontalAlignment(HorizontalAlignmentStyle.LEFT);
        // With wrapping on, the print area stays at column A even though the text is left-aligned
        // again.
        style.setWrapText(true);
        assertEquals(0, lastPrintedColumn());
    }

    @Test
    void richTextRunsAreMeasuredInTheirOwnFonts() {
        int plain = lastPrintedColumn();

        // Only the second run gets the 28-point style record, and the first ten characters are
        // given no style record. Enlarging most of the text must widen the measured heading, so
        // the last printed column moves past the plain result.
        StyleRecord large = new StyleRecord();
        large.setFontSize(28);
        heading.setValue(new RichText(List.of(
            new FontHolder(file, TEXT.substring(0, 10), null),
            new FontHolder(file, TEXT.substring(10), large))));
        assertTrue(lastPrintedColumn() > plain);
    }
}
