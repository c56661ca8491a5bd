/*
 * Tests that a FontHolder built from a text and a StyleRecord takes its font from that record. The
 * record is filled in before the holder is built, and the font is then checked field by field. A
 * later change on the font shows on the record, so the two share state. A null record gives a run
 * with no style.
 */
package com.miretia.spreadsheet.internal.zzc;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelFont;
import com.miretia.spreadsheet.SpreadsheetColor;
import com.miretia.spreadsheet.internal.styles.StyleRecord;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FontHolderTest {

    @Test
    void runFontComesFromItsStyleRecord() {
        StyleRecord record = new StyleRecord();
        record.setFontName("Arial");
        record.setFontSize(14);
        record.setBold(true);
        // The blue colour made from components 0, 0, 255 is read back further down as 0xFF0000FF,
        // with alpha FF.
        record.setFontColor(SpreadsheetColor.fromArgb(0, 0, 255).getStoredColor());

        FontHolder run = new FontHolder(new ExcelFile(), "Total", record);
        ExcelFont font = run.getFont();
        assertTrue(run.hasStyle());
        assertEquals("Arial", font.getName());
        assertEquals(14, font.getSize());
        assertTrue(font.isBold());
        assertFalse(font.isItalic());
        assertEquals(0xFF0000FF, font.getColor().getArgb());

        // The font writes through to the record.
        font.setItalic(true);
        assertTrue(record.isItalic());

        assertFalse(new FontHolder(new ExcelFile(), "plain", null).hasStyle());
    }
}
