package com.miretia.spreadsheet.internal.pivottables;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** A pivot cache value: missing, boolean, date, number, text or error. */
public final class zzd {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final PivotCacheValueType type;
    private final Object value;

    private zzd(PivotCacheValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static zzd zzcInternal() {
        return new zzd(PivotCacheValueType.NO_VALUE, null);
    }

    public static zzd zzaInternal(boolean value) {
        return new zzd(PivotCacheValueType.BOOLEAN, value);
    }

    public static zzd zzaInternal(LocalDateTime value) {
        return new zzd(PivotCacheValueType.DATE_TIME, value);
    }

    public static zzd zzaInternal(double value) {
        return new zzd(PivotCacheValueType.NUMERIC, value);
    }

    public static zzd zzaInternal(String value) {
        return new zzd(PivotCacheValueType.CHARACTER, value);
    }

    /** An error value such as #N/A. */
    public static zzd zzbInternal(String error) {
        return new zzd(PivotCacheValueType.ERROR, error);
    }

    public PivotCacheValueType zzaInternal() {
        return type;
    }

    /** The value: Boolean, LocalDateTime, Double or String, or null when missing. */
    public Object zzbInternal() {
        return value;
    }

    /** The value as XML writes it: dates as yyyy-MM-ddTHH:mm:ss, whole numbers without a fraction. */
    @Override
    public String toString() {
        switch (type) {
            case NO_VALUE:
                return "";
            case DATE_TIME:
                return DATE_FORMAT.format((LocalDateTime) value);
            case NUMERIC:
                double number = (Double) value;
                return number == Math.rint(number) && Math.abs(number) < 1e15 ? Long.toString((long) number) : Double.toString(number);
            case BOOLEAN:
                return (Boolean) value ? "1" : "0";
            default:
                return (String) value;
        }
    }
}
