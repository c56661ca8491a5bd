package com.miretia.internal.core;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number to text conversions.
 */
public final class NumberText {

    private NumberText() {
    }

    public static String format(long value, Locale locale) {
        return String.format(locale, "%d", value);
    }

    /** The locale's decimal separator. */
    public static String getDecimalSeparator(Locale locale) {
        return String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
    }

    /** Formats with a DecimalFormat pattern, rounding half up; "0." writes no trailing point. */
    public static String format(double value, String pattern, Locale locale) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setDecimalSeparatorAlwaysShown(false);
        return format.format(BigDecimal.valueOf(value));
    }
}
