/*
 * Formats numbers with a fixed format string through FormatEngine, then can widen the result to a
 * minimum digit count. The constructor can count '#' and '0' placeholders before and after '.' to
 * set the required integer and fraction digits, and it can repeat the format as a second section;
 * the counts come from the single, undoubled format. format sends formats containing "?/" to the
 * fraction path unchanged. Otherwise it formats normally, drops a leading space in duplicate mode,
 * and pads when either required count is above zero.
 */
package com.miretia.spreadsheet.internal.numberformatparser.zza;

import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.core.NumberText;
import com.miretia.spreadsheet.internal.numberformatparser.FormatEngine;

import java.util.Locale;

public final class NumberFormatter implements ValueFormatter {

    private String format;
    private boolean duplicate;

    public String getFormat() {
        return this.format;
    }

    private void setFormat(String format) {
        this.format = format;
    }

    private int integerDigits;

    public int getIntegerDigits() {
        return this.integerDigits;
    }

    private void setIntegerDigits(int integerDigits) {
        this.integerDigits = integerDigits;
    }

    private int fractionDigits;

    public int getFractionDigits() {
        return this.fractionDigits;
    }

    private void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public boolean isFraction() {
        return getFormat().contains("?/");
    }

    public NumberFormatter(
        String format,
        boolean setIntegerDigitsFromFormat,
        boolean setFractionDigitsFromFormat,
        boolean duplicate) {

        // Throws IllegalArgumentException for a null or empty format.
        if (StringHelpers.isNullOrEmpty(format)) {
            throw new IllegalArgumentException("numberFormat");
        }

        this.duplicate = duplicate;

        // Counting runs only when a flag asks for it; a count that is not requested stays 0, which
        // turns that side of the padding off. For "#,##0.00" the counts are 4 and 2.
        if (setIntegerDigitsFromFormat || setFractionDigitsFromFormat) {
            DigitCounts digitCounts = countFormatDigits(format);
            if (setIntegerDigitsFromFormat) {
                setIntegerDigits(digitCounts.integerDigits);
            }

            if (setFractionDigitsFromFormat) {
                setFractionDigits(digitCounts.fractionDigits);
            }
        }

        // When duplicating, the format is repeated as a second section.
        setFormat(duplicate ? format + "; " + format : format);
    }

    @Override
    public String format(Object value) {

        // Fraction formats return straight from formatFraction and skip both the leading-space
        // removal and the digit padding below.
        if (isFraction()) {
            return FormatEngine.formatFraction(value, getFormat(), null);
        }

        String formattedValue = FormatEngine.format(value, getFormat(), null);

        // Remove a leading space.
        if (!StringHelpers.isNullOrEmpty(formattedValue) && this.duplicate && formattedValue.charAt(0) == ' ') {
            formattedValue = formattedValue.substring(1);
        }

        if (getIntegerDigits() > 0 || getFractionDigits() > 0) {
            formattedValue = applyDigitPadding(formattedValue);
        }

        return formattedValue;
    }

    /**
     * Compares the digits actually shown with the required counts and widens only the side that is
     * short. With 4 integer digits required, "1.5" has 1, so padLeft is asked for length 3 + 3 =
     * 6; with 2 fraction digits required, padRight adds room for 1 more.
     */
    private String applyDigitPadding(String formattedValue) {
        DigitCounts digitCounts = countDigits(formattedValue);
        int fractionDigits = digitCounts.fractionDigits;
        int integerDigits = digitCounts.integerDigits;

        if (getIntegerDigits() > 0) {
            // Pad when there are fewer integer digits than required.
            if (getIntegerDigits() > integerDigits) {
                formattedValue = StringHelpers.padLeft(formattedValue, formattedValue.length() + getIntegerDigits() - integerDigits);
            }
        }

        if (getFractionDigits() > 0) {
            if (getFractionDigits() > fractionDigits) {
                formattedValue = StringHelpers.padRight(formattedValue, formattedValue.length() + getFractionDigits() - fractionDigits);
            }
        }

        return formattedValue;
    }

    private static DigitCounts countDigits(String formattedValue) {
        boolean dot = false;
        int fractionDigits = 0;
        int integerDigits = 0;

        for (char ch : formattedValue.toCharArray()) {
            if (Character.isDigit(ch)) {
                if (dot) {
                    fractionDigits++;
                } else {
                    integerDigits++;
                }
            } else {
                // The split point is the default locale's decimal separator, and every non-digit,
                // such as a sign or grouping mark, is skipped.
                if (String.valueOf(ch).equals(NumberText.getDecimalSeparator(Locale.getDefault()))) {
                    dot = true;
                }
            }
        }

        return new DigitCounts(integerDigits, fractionDigits);
    }

    /**
     * Counts placeholders in the format string itself; here '.' is matched literally, and any '#'
     * or '0' after it counts as a fraction digit.
     */
    private static DigitCounts countFormatDigits(String format) {
        boolean dot = false;
        int fractionDigits = 0;
        int integerDigits = 0;

        for (char ch : format.toCharArray()) {
            if (ch == '#' || ch == '0') {
                if (dot) {
                    fractionDigits++;
                } else {
                    integerDigits++;
                }
            } else if (ch == '.') {
                dot = true;
            }
        }

        return new DigitCounts(integerDigits, fractionDigits);
    }
}
