/*
 * Checks frozen-pane validation, the 16-bit password verifier, and how pane and protection
 * settings carry into sheet copies. It also checks that clearing a sheet resets its protection.
 * Each test instance creates its own workbook with a "Data" sheet.
 */
package com.miretia.spreadsheet;

import org.apache.poi.poifs.crypt.CryptoFunctions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProtectionAndPanesTest {

    private final ExcelFile file = new ExcelFile();
    private final ExcelWorksheet sheet = file.getWorksheets().add("Data");

    @Test
    void frozenPanesKeepTheTopLeftCellOutsideTheFrozenArea() {
        // One frozen column and two frozen rows: the first free cell is B3.
        for (String inside : new String[] {"A1", "B2", "A3"})
            assertThrows(IllegalArgumentException.class,
                () -> new WorksheetPanes(PanesState.FROZEN, 1, 2, inside, PanePosition.BOTTOM_RIGHT), inside);
        // A1 notation has no row zero, so "B0" is rejected just like a cell inside the frozen
        // area.
        assertThrows(IllegalArgumentException.class,
            () -> new WorksheetPanes(PanesState.FROZEN, 1, 2, "B0", PanePosition.BOTTOM_RIGHT));
        // Split panes have no such limit, and A1 is accepted as their top-left cell.
        new WorksheetPanes(PanesState.SPLIT, 1, 2, "A1", PanePosition.BOTTOM_RIGHT);

        // The dollar signs are kept in the stored text, as the copy's getTopLeftCell shows below.
        sheet.setPanes(new WorksheetPanes(PanesState.FROZEN, 1, 2, "$B$3", PanePosition.BOTTOM_RIGHT));
        WorksheetPanes copied = file.getWorksheets().addCopy("Copy", sheet).getPanes();
        // The copy gets its own panes object instead of sharing the source's.
        assertNotSame(sheet.getPanes(), copied);
        assertEquals("$B$3", copied.getTopLeftCell());
        assertEquals(PanesState.FROZEN, copied.getState());
    }

    @Test
    void passwordVerifierIsTheLegacySixteenBitOne() {
        // The three passwords differ in length and characters, and each hash must equal the
        // verifier computed by the POI crypto helper.
        for (String password : new String[] {"abc", "Secret-123", "a much longer password, 40 characters!!"})
            assertEquals(CryptoFunctions.createXorVerifier1(password), WorksheetProtection.hashPassword(password), password);
        // An empty password hashes to zero.
        assertEquals(0, WorksheetProtection.hashPassword(""));
    }

    @Test
    void protectionSettingsAreSetAndCopied() {
        WorkbookProtection workbook = file.getProtectionSettings();
        workbook.setProtectStructure(true);
        workbook.setPassword("abc");
        // 0xCC1A is the stored hash expected for "abc", and the copy made next must report the
        // same value.
        assertEquals(0xCC1A, workbook.getPasswordHash());
        WorkbookProtection workbookCopy = workbook.copy();
        assertEquals(0xCC1A, workbookCopy.getPasswordHash());
        assertTrue(workbookCopy.isProtectStructure());

        sheet.setProtected(true);
        WorksheetProtection settings = sheet.getProtectionSettings();
        settings.setPassword("abc");
        // Copying the protected sheet must carry the flag, a separate settings object with the
        // same hash, and no protected ranges.
        ExcelWorksheet copy = file.getWorksheets().addCopy("Copy", sheet);
        assertTrue(copy.isProtected());
        WorksheetProtection copied = copy.getProtectionSettings();
        assertNotSame(settings, copied);
        assertEquals(0xCC1A, copied.getPasswordHash());
        assertFalse(copy.hasProtectedRanges());

        // Clearing the sheet switches protection off and sets the stored hash back to zero.
        sheet.clear();
        assertFalse(sheet.isProtected());
        assertEquals(0, sheet.getProtectionSettings().getPasswordHash());
    }
}
