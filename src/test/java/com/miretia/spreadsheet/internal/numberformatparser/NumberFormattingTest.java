/*
 * Checks NumberFormatting.format against expected TEXT-style output: choice of section, digit
 * placement and rounding, fractions, and date and elapsed-time codes. The default locale is set to
 * US for the class and restored afterwards, since the expected separators and month names assume
 * it.
 */
package com.miretia.spreadsheet.internal.numberformatparser;

import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NumberFormattingTest {
    private static Locale saved;

    @BeforeAll
    static void useUsLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @AfterAll
    static void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static Object text(Object value, String format) {
        return NumberFormatting.format(value, format, false);
    }

    @Test
    void formatsValuesLikeTheTextFunction() {
        assertEquals("1,234.57", text(1234.567, "#,##0.00"));
        assertEquals("(5.00)", text(-5, "0.00;(0.00)"));
        assertEquals("25%", text(0.25, "0%"));
        assertEquals("1 1/2", text(1.5, "# ?/?"));
        assertEquals("1.23E+04", text(12345.678, "0.00E+00"));
        // Serial 45000.5 is noon on 2023-03-15; [h] counts whole hours past 24, so 1.25 days is
        // 30:00.
        assertEquals("2023-03-15 12:00", text(45000.5, "yyyy-mm-dd hh:mm"));
        assertEquals("30:00", text(1.25, "[h]:mm"));
        assertEquals("xabc", text("abc", "\"x\"@"));
        assertEquals("Wednesday, March 15, 2023 6:00 PM", text(45000.75, "dddd, mmmm d, yyyy h:mm AM/PM"));
        // General shows up to 15 significant digits, and an empty format gives empty text.
        assertEquals("0.333333333333333", text(1 / 3.0, "General"));
        assertEquals("", text(5, ""));
    }

    @Test
    void choosesSections() {
        // One section: the minus goes in front of the literal text.
        assertEquals("-$1,234.50", text(-1234.5, "$#,##0.00"));
        // A zero takes the third section and text the fourth. With no text section, text comes
        // back unchanged, while numeric text such as "12.5" is formatted as a number.
        assertEquals("zero", text(0, "0;-0;\"zero\""));
        assertEquals("<t>", text("t", "0;0;0;\"<\"@\">\""));
        assertEquals("t", text("t", "0.00"));
        assertEquals("12.50", text("12.5", "0.00"));
        // A date value is its serial number.
        assertEquals("45000.50", text(LocalDateTime.of(2023, 3, 15, 12, 0), "0.00"));
        assertEquals("small", text(5, "[Red][<10]\"small\";\"big\""));
        assertEquals("big", text(50, "[<10]\"small\";\"big\""));
        // An unclosed bracket and five sections both throw.
        assertThrows(SpreadsheetCalculationException.class, () -> text(5, "0.00["));
        assertThrows(SpreadsheetCalculationException.class, () -> text(5, "0;0;0;0;0"));
    }

    @Test
    void placesDigitsAndRoundsHalfUp() {
        // Rounding is half up on the decimal value, so 2.675 gives 2.68.
        assertEquals("2.68", text(2.675, "0.00"));
        // A trailing comma divides by 1000: 1234567 becomes 1234.567, shown as 1,235.
        assertEquals("1,235", text(1234567, "#,##0,"));
        assertEquals("123-45-6789", text(123456789, "000-00-0000"));
        assertEquals("1x2", text(12, "0\"x\"0"));
        // # drops zeros that are not needed, so 0 under "#" is empty, while ? pads them with
        // spaces, giving " 5.5 ".
        assertEquals(".5", text(0.5, "#.##"));
        assertEquals("", text(0, "#"));
        assertEquals(" 5.5 ", text(5.5, "??.??"));
        // With ##0 before E the exponent is a multiple of 3, so 12345.678 is 12.3E+3; 9.999 rounds
        // to 10.00 and so moves up to 1.00E+01.
        assertEquals("12.3E+3", text(12345.678, "##0.0E+0"));
        assertEquals("1.00E+01", text(9.999, "0.00E+00"));
        assertEquals("1.23E-04", text(0.000123, "0.00E+00"));
        assertEquals("1E+20", text(1e20, "General"));
    }

    @Test
    void findsFractions() {
        // Without # the whole part stays inside the fraction. 0.3333 is nearest 1/3, with the
        // empty whole part and the digits padded to width. A fixed denominator of 8 gives 0.2*8 =
        // 1.6, rounded to 2/8, and 0.99 rounds to 1 with the fraction dropped.
        assertEquals("5/4", text(1.25, "?/?"));
        assertEquals("  1/3 ", text(0.3333, "# ??/??"));
        assertEquals("2 2/8", text(2.2, "# ?/8"));
        assertEquals("1", text(0.99, "# ?/?"));
        assertEquals("-1 1/2", text(-1.5, "# ?/?"));
        assertEquals("(1 1/2)", text(-1.5, "# ?/?;(# ?/?)"));
    }

    @Test
    void formatsElapsedTimeAndSubSeconds() {
        // 1.04167 days is 25.0001 hours, shown as 25:00; 2.5 days is 3600 minutes.
        assertEquals("25:00", text(1.04167, "[H]:mm"));
        assertEquals("3600:00", text(2.5, "[mm]:ss"));
        // The fraction .123456 of a day is 10666.598 seconds, or 2:57:46.598, shown to hundredths
        // as 46.60.
        assertEquals("02:57:46.60", text(45000.123456, "hh:mm:ss.00"));
        // 0.99999999 rounds up to a whole day, so clock hours wrap to 0:00:00, while 3599.7
        // seconds rounds to 3600 and gives 1:00:00.
        assertEquals("0:00:00", text(0.99999999, "h:mm:ss"));
        assertEquals("1:00:00", text(3599.7 / 86400, "[h]:mm:ss"));
        // [s] counts all the seconds: 45000*86400 = 3888000000.
        assertEquals("3888000000", text(45000, "[s]"));
        // With true, serial 45000 falls four years and a day later than with false, 2027-03-16
        // instead of 2023-03-15.
        assertEquals("2027-03-16", NumberFormatting.format(45000, "yyyy-mm-dd", true));
        // a/p shows P for an evening time.
        assertEquals("6:00 P", text(45000.75, "h:mm a/p"));
    }
}
