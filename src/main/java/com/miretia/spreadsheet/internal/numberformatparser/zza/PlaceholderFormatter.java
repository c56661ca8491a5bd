/*
 * Formats values through FormatEngine, then pads the output so it shows at least as many integer
 * and fractional digits as the format has '#' and '0' placeholders. The constructor counts the
 * placeholders once, keeps only the counts that were asked for, and can duplicate the format into
 * a second section. format then runs the engine, strips the leading space that duplication can
 * add, and pads the result. Formats containing "?/" go to the fraction formatter and skip both of
 * those steps.
 */
package com.miretia.spreadsheet.internal.numberformatparser.zza;

import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.core.NumberText;
import com.miretia.spreadsheet.internal.numberformatparser.FormatEngine;

import java.util.Locale;

/// <summary>
/// Provides functionality for formatting objects using number format with different number of placeholders.
/// </summary>
public final class PlaceholderFormatter implements ValueFormatter {
    private String numberFormat;
    /**
     * Lets format know that the second section begins with the space written after ';'.
     */
    private boolean duplicateSections;
    /**
     * Target digit counts; zero means no padding on that side, which is the case when the matching
     * constructor flag is false.
     */
    private int integerPlaces;
    private int decimalPlaces;

    public String getNumberFormat() {
        return numberFormat;
    }

    private void setNumberFormat(String numberFormat) {
        this.numberFormat = numberFormat;
    }

    public int getIntegerPlaces() {
        return integerPlaces;
    }

    private void setIntegerPlaces(int integerPlaces) {
        this.integerPlaces = integerPlaces;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    private void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public boolean isFractionFormat() {
        // A "?/" marks a fraction format. It is formatted through FormatEngine.formatFraction and
        // gets no padding.
        return getNumberFormat().contains("?/");
    }

    /**
     * Initializes a new instance of {@code PlaceholderFormatter} class.
     *
     * @param numberFormat      Number format.
     * @param padIntegers       Pad integers placeholders.
     * @param padDecimals       Pad decimals placeholders.
     * @param duplicateSections Duplicate contents of each section.
     */
    public PlaceholderFormatter(String numberFormat, boolean padIntegers, boolean padDecimals, boolean duplicateSections) {
        // A null or empty format is rejected with IllegalArgumentException.
        if (StringHelpers.isNullOrEmpty(numberFormat))
            throw new IllegalArgumentException("numberFormat");

        this.duplicateSections = duplicateSections;
        if (padIntegers || padDecimals) {
            // Counted on the format as passed, before any duplication, so the second section does
            // not double the counts.
            DigitCounts counts = countPlaceholders(numberFormat);
            if (padIntegers)
                setIntegerPlaces(counts.integerDigits);
            if (padDecimals)
                setDecimalPlaces(counts.fractionDigits);
        }
        // Duplication joins the format to itself as "F; F", so the second section starts with a
        // space.
        setNumberFormat(duplicateSections ? numberFormat + "; " + numberFormat : numberFormat);
    }

    @Override
    public String format(Object data) {
        if (isFractionFormat())
            return FormatEngine.formatFraction(data, getNumberFormat(), null);

        String formattedValue = FormatEngine.format(data, getNumberFormat(), null);

        // Output from the second section of a duplicated format can begin with that space, so one
        // leading space is removed, but only when duplicateSections is set.
        if (!StringHelpers.isNullOrEmpty(formattedValue) && this.duplicateSections && formattedValue.charAt(0) == ' ')
            formattedValue = formattedValue.substring(1);

        if (getIntegerPlaces() > 0 || getDecimalPlaces() > 0)
            formattedValue = applyPlaceholders(formattedValue);

        return formattedValue;
    }

    private String applyPlaceholders(String value) {
        // Example: format "000.00" gives targets of 3 and 2. With '.' as the default locale's
        // separator, the output "5.5" has one integer and one fractional digit, so it is padded by
        // two characters on the left and one on the right, reaching length 6.
        DigitCounts counts = countDigits(value);
        int decimalPlaces = counts.fractionDigits;
        int integerPlaces = counts.integerDigits;

        if (getIntegerPlaces() > 0) {
            // Output that already has at least the target number of digits is left as is; this
            // method only pads and never truncates.
            if (getIntegerPlaces() > integerPlaces) {
                value = StringHelpers.padLeft(value, value.length() + getIntegerPlaces() - integerPlaces);
            }
        }

        if (getDecimalPlaces() > 0) {
            if (getDecimalPlaces() > decimalPlaces) {
                value = StringHelpers.padRight(value, value.length() + getDecimalPlaces() - decimalPlaces);
            }
        }

        return value;
    }

    /**
     * Digits after the first decimal separator of the default locale count as decimals, all
     * others as integers. Character.isDigit accepts any Unicode digit.
     */
    private static DigitCounts countDigits(String value) {
        boolean hasPassedDecimalSeparator = false;
        int decimalDigits = 0;
        int integerDigits = 0;

        for (char ch : value.toCharArray()) {
            if (Character.isDigit(ch)) {
                if (hasPassedDecimalSeparator) {
                    decimalDigits += 1;
                } else {
                    integerDigits += 1;
                }
            } else if (String.valueOf(ch).equals(NumberText.getDecimalSeparator(Locale.getDefault())))
                hasPassedDecimalSeparator = true;
        }

        return new DigitCounts(integerDigits, decimalDigits);
    }

    /**
     * Counts '#' and '0' before and after the first '.'; '?' and all other characters are not
     * counted, and a later '.' changes nothing.
     */
    private static DigitCounts countPlaceholders(String numberFormat) {
        boolean hasPassedDecimalSeparator = false;
        int decimalPlaces = 0;
        int integerPlaces = 0;

        for (char ch : numberFormat.toCharArray()) {
            switch (ch) {
                case '#':
                case '0':
                    if (hasPassedDecimalSeparator) {
                        decimalPlaces += 1;
                    } else {
                        integerPlaces += 1;
                    }
                    break;
                case '.':
                    hasPassedDecimalSeparator = true;
                    break;
            }
        }

        return new DigitCounts(integerPlaces, decimalPlaces);
    }
}
