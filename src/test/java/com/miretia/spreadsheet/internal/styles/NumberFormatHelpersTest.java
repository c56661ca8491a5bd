/*
 * Tests the lookup between built-in number format ids and codes, in the shared table and per
 * locale, the check for whether a format shows a date, and the conversion of serial numbers to
 * date-times in the 1900 and 1904 date systems. Each test calls the static helpers directly with
 * new CellNumberFormat values, so the tests share no state.
 */
package com.miretia.spreadsheet.internal.styles;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NumberFormatHelpersTest {

    @Test
    void looksUpBuiltInFormatsAndDates() {
        // In the shared table, id 4 gives the grouped two-decimal code, and the reverse lookup of
        // the percent code gives id 10.
        assertEquals(Optional.of("#,##0.00"), NumberFormatHelpers.findBuiltInFormat(4));
        assertEquals(Optional.of(10), NumberFormatHelpers.findBuiltInFormatId("0.00%"));
        // Id 28 gives different codes per locale: the Japanese table returns one with a [$-411]
        // tag, while the Chinese table returns a shorter code.
        assertEquals(Optional.of("[$-411]ggge\"\u5E74\"m\"\u6708\"d\"\u65E5\""), NumberFormatHelpers.findBuiltInFormat(28, Locale.JAPAN));
        assertEquals(Optional.of("m\"\u6708\"d\"\u65E5\""), NumberFormatHelpers.findBuiltInFormat(28, Locale.CHINA));
        assertTrue(NumberFormatHelpers.isDateFormat(new CellNumberFormat("yyyy-mm-dd")));
        assertTrue(NumberFormatHelpers.isDateFormat(new CellNumberFormat("[h]:mm:ss")));
        // A scientific code is not a date, even though it contains the letter E.
        assertFalse(NumberFormatHelpers.isDateFormat(new CellNumberFormat("0.00E+00")));
        // With the 1904 flag false, serial 45000 is midnight on 2023-03-15.
        assertEquals(Optional.of(LocalDateTime.of(2023, 3, 15, 0, 0)),
                NumberFormatHelpers.toDateTime(45000, new CellNumberFormat("yyyy-mm-dd"), false));
    }

    @Test
    void roundTripsIdsAndCodesPerLocale() {
        // The Thai locale is built from its language and country codes.
        for (Locale locale : new Locale[] {Locale.US, Locale.JAPAN, Locale.KOREA, Locale.TAIWAN, new Locale("th", "TH")}) {
            for (int id = 1; id <= 81; id++) {
                // A locale's own codes map back within the locale; shared ones only in the shared
                // table, since the locale table may give their id another code.
                Optional<String> code = NumberFormatHelpers.findBuiltInFormat(id, locale);
                if (code.isEmpty() || (locale != Locale.US && code.equals(NumberFormatHelpers.findBuiltInFormat(id))))
                    continue;
                // The reverse lookup need only give an id with the same code, not the same id,
                // because two ids may share a code; a failure message names the locale and the id.
                Optional<Integer> back = NumberFormatHelpers.findBuiltInFormatId(code.get(), locale);
                assertEquals(code, NumberFormatHelpers.findBuiltInFormat(back.orElseThrow(), locale), locale + " " + id);
            }
        }
        // The built-in id 14 comes back as a Java date pattern, not in spreadsheet letters.
        assertEquals("MM/dd/yyyy", NumberFormatHelpers.getFormatCode(14, Locale.US));
        // With the [$-F800] tag, the result is the whole US long-date pattern, not a translation
        // of dddd alone.
        assertEquals("EEEE, MMMM dd, yyyy", NumberFormatHelpers.normalizeFormatCode("[$-F800]dddd", Locale.US));
    }

    @Test
    void convertsSerialsByFormatIdAndDateSystem() {
        // Ids 14 to 22 are dates by id alone; others are judged by their code.
        assertTrue(NumberFormatHelpers.isDateFormat(new CellNumberFormat(14)));
        // Id 46 lies outside 14 to 22, so it counts as a date only through its code.
        assertTrue(NumberFormatHelpers.isDateFormat(new CellNumberFormat(46)));
        assertFalse(NumberFormatHelpers.isDateFormat(new CellNumberFormat(4)));
        // convertValue returns a LocalDateTime for a date format and, as the next line shows, the
        // number unchanged otherwise.
        assertEquals(LocalDateTime.of(2023, 3, 15, 0, 0), NumberFormatHelpers.convertValue(45000, new CellNumberFormat(14), false));
        assertEquals(45000.25, NumberFormatHelpers.convertValue(45000.25, new CellNumberFormat(4), false));
        // With the 1904 flag true, the same serial lands 1462 days later, on 2027-03-16.
        assertEquals(Optional.of(LocalDateTime.of(2027, 3, 16, 0, 0)), NumberFormatHelpers.toDateTime(45000, new CellNumberFormat(14), true));
        // Below serial 61 the 1900 system counts from 1899-12-31; milliseconds are kept.
        assertEquals(Optional.of(LocalDateTime.of(1900, 1, 1, 12, 0)), NumberFormatHelpers.toDateTime(1.5, new CellNumberFormat(14), false));
        // A fraction of 1.5/86400 of a day comes back as 1 second and 500,000,000 nanoseconds.
        assertEquals(Optional.of(LocalDateTime.of(2023, 3, 15, 0, 0, 1, 500_000_000)),
                NumberFormatHelpers.toDateTime(45000 + 1.5 / 86400, new CellNumberFormat(14), false));
    }
}
