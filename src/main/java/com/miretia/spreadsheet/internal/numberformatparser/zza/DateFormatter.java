/*
 * Formats date-time cell values through FormatEngine after two optional adjustments. format first
 * rounds a LocalDateTime to the requested fractional-second precision. When replaceElapsed is set,
 * it then rewrites bracketed elapsed tokens such as [h] in a per-call copy of the format, using
 * totals counted from the 1900 or 1904 base date. Values of any other type skip both steps and go
 * to FormatEngine with the stored format and locale.
 */
package com.miretia.spreadsheet.internal.numberformatparser.zza;

import com.miretia.internal.core.NumberText;
import com.miretia.spreadsheet.internal.numberformatparser.FormatEngine;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public final class DateFormatter implements ValueFormatter {

    private final String format;
    private final Locale locale;
    private final boolean use1904;
    private final boolean replaceElapsed;
    private final int precision;

    public DateFormatter(String format, Locale locale, boolean use1904, boolean replaceElapsed, int precision) {
        this.format = format;
        // A null locale falls back to the JVM default at construction time.
        this.locale = locale != null ? locale : Locale.getDefault();
        this.use1904 = use1904;
        this.replaceElapsed = replaceElapsed;
        this.precision = precision;
    }

    @Override
    public String format(Object value) {
        // Elapsed tokens depend on the value, so they are resolved per call and the stored format
        // is left unchanged. They count the rounded value, as the other parts do.
        String format = this.replaceElapsed ? replaceElapsed(this.format, roundTime(value, this.precision), this.use1904) : this.format;
        return FormatEngine.format(roundTime(value, this.precision), format, locale);
    }

    private static String replaceElapsed(String format, Object value, boolean use1904) {
        if (value instanceof LocalDateTime) {
            LocalDateTime dateTime = (LocalDateTime) value;

            LocalDateTime startDate = use1904 ? LocalDateTime.of(1904, 1, 1, 0, 0) : LocalDateTime.of(1899, 12, 30, 0, 0);
            // For example, 1900-01-01 12:00 in the 1900 system is before 1900-03-01, so it is
            // first moved back to 1899-12-31 12:00, which is 36 hours after the base date, and [h]
            // becomes 36.
            if (dateTime.isBefore(LocalDateTime.of(1900, 3, 1, 0, 0)))
                dateTime = dateTime.plusDays(-1);

            // Each token gets a full total, not a clock field: mm counts every minute and ss every
            // second since the base date, in whole units.
            int hh = (int) startDate.until(dateTime, ChronoUnit.HOURS);
            int mm = (int) startDate.until(dateTime, ChronoUnit.MINUTES);
            long ss = startDate.until(dateTime, ChronoUnit.SECONDS);

            return format.replace("[h]", NumberText.format(hh, Locale.ROOT))
                    .replace("[hh]", NumberText.format(hh, Locale.ROOT))
                    .replace("[m]", NumberText.format(mm, Locale.ROOT))
                    .replace("[mm]", NumberText.format(mm, Locale.ROOT))
                    .replace("[s]", NumberText.format(ss, Locale.ROOT))
                    .replace("[ss]", NumberText.format(ss, Locale.ROOT));
        }

        return format;
    }

    /**
     * Rounds only a LocalDateTime, and only for precision 0 to 2, moving it forward to the next
     * second, tenth or hundredth; any other value or precision is returned as is.
     */
    private static Object roundTime(Object value, int precision) {
        if (value instanceof LocalDateTime) {
            LocalDateTime dateTime = (LocalDateTime) value;
            int milli = dateTime.getNano() / 1000000;

            if (precision < 3) {
                switch (precision) {
                    case 0: // Seconds
                        if (milli > 500)
                            return dateTime.plusNanos((1000 - milli) * 1000000);
                        break;
                    case 1: // Deciseconds
                        // Keeps the milliseconds within the current tenth, so 760 ms leaves 60,
                        // which is over 50, and adding 40 ms gives 800 ms.
                        milli = milli % 100;
                        if (milli > 50)
                            return dateTime.plusNanos((100 - milli) * 1000000);
                        break;
                    case 2: // Centiseconds
                        milli = milli % 10;
                        if (milli >= 5)
                            return dateTime.plusNanos((10 - milli) * 1000000);
                        break;
                }
            }
        }

        return value;
    }
}
