/*
 * Checks the static licence setting, the chain of free-limit listeners, and the version getters.
 * The listeners live in static state that every test shares, so clearListeners runs after each
 * test to stop one test's listeners from reaching the next.
 */
package com.miretia.spreadsheet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SpreadsheetInfoTest {

    @AfterEach
    void clearListeners() {
        SpreadsheetInfo.clearFreeLimitReachedListeners();
    }

    @Test
    void licenceIsRefused() {
        // setLicense accepts the padded key, but applyLicense then throws. A null key is refused
        // at once.
        SpreadsheetInfo.setLicense(" KEY ");
        assertThrows(RuntimeException.class, () -> SpreadsheetInfo.applyLicense(new ExcelFile()));
        assertThrows(NullPointerException.class, () -> SpreadsheetInfo.setLicense(null));
    }

    @Test
    void listenersChooseTheFreeLimitAction() {
        ExcelFile file = new ExcelFile();
        // With no listeners the action is THROW_EXCEPTION.
        assertEquals(FreeLimitReachedAction.THROW_EXCEPTION, SpreadsheetInfo.checkFreeLimit(file));

        List<String> calls = new ArrayList<>();
        // Listeners run in the order they were added and share one args object. The second
        // therefore sees the STOP set by the first, and the last value set is returned.
        FreeLimitReachedListener first = args -> {
            calls.add("first " + args.getFreeLimitReachedAction());
            args.setFreeLimitReachedAction(FreeLimitReachedAction.STOP);
        };
        FreeLimitReachedListener second = args -> calls.add("second " + args.getFreeLimitReachedAction());
        SpreadsheetInfo.addFreeLimitReachedListener(first);
        SpreadsheetInfo.addFreeLimitReachedListener(second);
        assertEquals(FreeLimitReachedAction.STOP, SpreadsheetInfo.checkFreeLimit(file));
        assertEquals(List.of("first THROW_EXCEPTION", "second STOP"), calls);

        SpreadsheetInfo.removeFreeLimitReachedListener(first);
        // Removing first leaves only second in the list.
        assertEquals(List.of(second), SpreadsheetInfo.getFreeLimitReachedListeners());
        // second changes nothing, so the result is THROW_EXCEPTION again.
        assertEquals(FreeLimitReachedAction.THROW_EXCEPTION, SpreadsheetInfo.checkFreeLimit(file));
        SpreadsheetInfo.clearFreeLimitReachedListeners();
        assertTrue(SpreadsheetInfo.getFreeLimitReachedListeners().isEmpty());

        // throwFreeLimitReached throws FreeLimitReachedException.
        assertThrows(FreeLimitReachedException.class, SpreadsheetInfo::throwFreeLimitReached);
    }

    @Test
    void versionValues() {
        assertEquals("1.0.0", SpreadsheetInfo.getVersion());
        assertEquals("100", SpreadsheetInfo.getVersionKey());
        assertEquals("1.0.0.0", SpreadsheetInfo.getFullVersion());
        // The title only has to contain the short version.
        assertTrue(SpreadsheetInfo.getTitle().contains("1.0.0"));
        assertEquals("MireTia.Spreadsheet for Java", SpreadsheetInfo.getProductName());
    }
}
