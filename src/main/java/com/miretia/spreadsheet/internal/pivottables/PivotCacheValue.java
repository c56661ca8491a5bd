/*
 * Pairs a PivotCacheValueType with the boxed value it describes. The private constructor means
 * instances come only from the six factory methods, and each factory fixes which Java type the
 * value holds. toString switches on the type to render the value as XML text.
 */
package com.miretia.spreadsheet.internal.pivottables;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** A pivot cache value: missing, boolean, date, number, text or error. */
public final class PivotCacheValue {

    /**
     * The pattern has no fraction of seconds, so milliseconds in a LocalDateTime are dropped when
     * the value is written.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final PivotCacheValueType type;
    private final Object value;

    private PivotCacheValue(PivotCacheValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static PivotCacheValue missing() {
        return new PivotCacheValue(PivotCacheValueType.NO_VALUE, null);
    }

    public static PivotCacheValue ofBoolean(boolean value) {
        return new PivotCacheValue(PivotCacheValueType.BOOLEAN, value);
    }

    public static PivotCacheValue ofDateTime(LocalDateTime value) {
        return new PivotCacheValue(PivotCacheValueType.DATE_TIME, value);
    }

    public static PivotCacheValue ofNumber(double value) {
        return new PivotCacheValue(PivotCacheValueType.NUMERIC, value);
    }

    public static PivotCacheValue ofString(String value) {
        return new PivotCacheValue(PivotCacheValueType.CHARACTER, value);
    }

    /** An error value such as #N/A. */
    public static PivotCacheValue ofError(String error) {
        return new PivotCacheValue(PivotCacheValueType.ERROR, error);
    }

    public PivotCacheValueType getType() {
        return type;
    }

    /** The value: Boolean, LocalDateTime, Double or String, or null when missing. */
    public Object getValue() {
        return value;
    }

    /** The value as XML writes it: dates as yyyy-MM-ddTHH:mm:ss, whole numbers without a fraction. */
    @Override
    public String toString() {
        switch (type) {
            case NO_VALUE:
                // A missing value is written as the empty string.
                return "";
            case DATE_TIME:
                return DATE_FORMAT.format((LocalDateTime) value);
            case NUMERIC:
                double number = (Double) value;
                // A whole number below 1e15 in magnitude is printed through long, so 3.0 gives 3.
                // A value such as 2.5 or 1e16 falls back to Double.toString, which gives 2.5 and
                // 1.0E16.
                return number == Math.rint(number) && Math.abs(number) < 1e15 ? Long.toString((long) number) : Double.toString(number);
            case BOOLEAN:
                // Booleans are written as 1 and 0, not as true and false.
                return (Boolean) value ? "1" : "0";
            default:
                // Text and error values both hold a String and are returned as stored.
                return (String) value;
        }
    }
}
