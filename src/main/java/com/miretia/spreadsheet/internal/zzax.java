package com.miretia.spreadsheet.internal;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

/**
 * Serial date conversion and number checks.
 */
public final class zzax {

    private zzax() {
    }

    /**
     * Converts a serial date to a date and time, keeping milliseconds. In the 1900 system serials
     * below 61 count from 1899-12-31 (1 is 1900-01-01), later ones from 1899-12-30, which skips the
     * 29 February 1900 the system counts. The 1904 system counts from 1904-01-01.
     */
    public static LocalDateTime fromSerial(double serial, boolean use1904) {
        LocalDateTime base;
        if (use1904)
            base = LocalDateTime.of(1904, 1, 1, 0, 0);
        else if (serial < 61)
            base = LocalDateTime.of(1899, 12, 31, 0, 0);
        else
            base = LocalDateTime.of(1899, 12, 30, 0, 0);

        double days = Math.floor(serial);
        long millis = Math.round((serial - days) * 86_400_000d);
        return base.plusDays((long) days).plusNanos(millis * 1_000_000L);
    }

    /**
     * The serial of a date and time, the inverse of fromSerial(double, boolean): 1900-01-01 is 1
     * and 1900-03-01 is 61.
     */
    public static double toSerial(LocalDateTime value, boolean use1904) {
        LocalDateTime base;
        if (use1904)
            base = LocalDateTime.of(1904, 1, 1, 0, 0);
        else if (value.isBefore(LocalDateTime.of(1900, 3, 1, 0, 0)))
            base = LocalDateTime.of(1899, 12, 31, 0, 0);
        else
            base = LocalDateTime.of(1899, 12, 30, 0, 0);
        return ChronoUnit.DAYS.between(base.toLocalDate(), value.toLocalDate()) + value.toLocalTime().toNanoOfDay() / 86_400e9;
    }

    /**
     * The value as a whole number, or empty when it has a fraction (or is not finite).
     */
    public static Optional<Long> asWholeNumber(double value) {
        long whole = (long) value;
        return whole == value ? Optional.of(whole) : Optional.empty();
    }

    /**
     * Stands for the call that joins hidden text. The parts are neither decoded nor joined, so the
     * result is always null.
     */
    public static String zzaInternal(String... parts) {
        return null;
    }
}
