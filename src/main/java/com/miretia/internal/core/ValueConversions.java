package com.miretia.internal.core;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Value conversions used when cached values are stored or written.
 */
public final class ValueConversions {

    private ValueConversions() {
    }

    /** Number, numeric text or Boolean (1/0) to double. */
    public static double toDouble(Object value, Locale locale) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value == null)
            return 0;
        return Double.parseDouble(value.toString().trim());
    }

    /** Invariant text: whole doubles without ".0", Booleans as TRUE/FALSE. */
    public static String toText(Object value, Locale locale) {
        if (value == null)
            return "";
        if (value instanceof Boolean)
            return (Boolean) value ? "TRUE" : "FALSE";
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d))
                return String.valueOf(d);
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
