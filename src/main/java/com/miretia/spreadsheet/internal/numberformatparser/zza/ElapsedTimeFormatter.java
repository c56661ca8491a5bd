/*
 * Formats a value through FormatEngine, optionally first replacing bracketed elapsed-time codes in
 * the format with the total hours, minutes or seconds elapsed since the spreadsheet date base. The
 * constructor fixes the format, locale, epoch choice and replacement flag, and format applies them
 * to each value.
 */
package com.miretia.spreadsheet.internal.numberformatparser.zza;

import com.miretia.internal.core.NumberText;
import com.miretia.spreadsheet.internal.numberformatparser.FormatEngine;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/// <summary>
/// Provides functionality for formatting objects using number format with elapsed time placeholders.
/// </summary>
public final class ElapsedTimeFormatter implements ValueFormatter {
    private final String numberFormat;
    private final Locale locale;
    private final boolean use1904Dates;
    private final boolean replaceElapsed;

    /**
     * Formatting number format with or without elapsed time "[h]" and "[m]" placeholders.
     *
     * @param formattableNumberFormat Number format.
     * @param locale                  Locale.
     * @param use1904Dates            Decides whether Date epoch should be 1900 or 1904.
     * @param replaceElapsed          Decides if elapsed time values should be changed.
     */
    public ElapsedTimeFormatter(final String formattableNumberFormat, final Locale locale, final boolean use1904Dates, final boolean replaceElapsed) {
        this.numberFormat = formattableNumberFormat;
        // A null locale falls back to the JVM default locale.
        this.locale = locale != null ? locale : Locale.getDefault();
        this.use1904Dates = use1904Dates;
        this.replaceElapsed = replaceElapsed;
    }

    @Override
    public String format(Object data) {
        return FormatEngine.format(data, replaceElapsed ? replaceElapsedTime(numberFormat, data, use1904Dates) : numberFormat, locale);
    }

    private static String replaceElapsedTime(String numberFormat, Object data, boolean use1904Dates) {
        if (data instanceof LocalDateTime) {
            LocalDateTime dateTime = (LocalDateTime) data;
            LocalDateTime min;

            if (use1904Dates)
                min = LocalDateTime.of(1904, 1, 1, 0, 0);
            else
                min = LocalDateTime.of(1899, 12, 30, 0, 0);

            // Values before this cutoff are moved back one day before counting, so they are
            // counted one day shorter.
            if (dateTime.isBefore(LocalDateTime.of(1900, 3, 1, 0, 0)))
                dateTime = dateTime.plusDays(-1);

            // until counts whole units and drops any remainder, so each code gets the total since
            // the base rather than a clock field. For example, 36 hours after the 1904 base gives
            // 36 hours, 2160 minutes and 129600 seconds.
            int elapsedHours = (int) min.until(dateTime, ChronoUnit.HOURS);
            int elapsedMinutes = (int) min.until(dateTime, ChronoUnit.MINUTES);
            long elapsedSeconds = min.until(dateTime, ChronoUnit.SECONDS);

            // Only these six exact codes are replaced, with numbers written in the root locale;
            // other bracket content and the rest of the format pass through unchanged.
            return numberFormat.
                replace("[h]", NumberText.format(elapsedHours, Locale.ROOT)).
                replace("[hh]", NumberText.format(elapsedHours, Locale.ROOT)).
                replace("[m]", NumberText.format(elapsedMinutes, Locale.ROOT)).
                replace("[mm]", NumberText.format(elapsedMinutes, Locale.ROOT)).
                replace("[s]", NumberText.format(elapsedSeconds, Locale.ROOT)).
                replace("[ss]", NumberText.format(elapsedSeconds, Locale.ROOT));
        } else {
            // Values that are not LocalDateTime keep the format as given.
            return numberFormat;
        }
    }
}
