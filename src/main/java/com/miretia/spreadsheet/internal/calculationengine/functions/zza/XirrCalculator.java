/*
 * Finds the rate that brings the net present value of cash flows to zero. calculate turns dates
 * into year fractions, and rate runs the Newton iteration that IrrCalculator also uses. Both entry
 * points first require at least one positive and one negative value.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions.zza;

import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * XIRR: the rate at which cash flows on the given dates have a net present value of 0, with
 * years of 365 days counted from the first date.
 */
public final class XirrCalculator {

    private XirrCalculator() {
    }

    public static Object calculate(List<Double> values, List<?> dates, double guess) {
        // An empty list fails hasBothSigns, so dates.get(0) below is only reached with at least
        // one entry.
        if (values.size() != dates.size() || !hasBothSigns(values))
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER,
                    "Values and dates must match and hold a positive and a negative value.");

        double[] years = new double[values.size()];
        LocalDateTime first = (LocalDateTime) dates.get(0);
        for (int i = 0; i < years.length; i++)
            years[i] = ChronoUnit.DAYS.between(first.toLocalDate(), ((LocalDateTime) dates.get(i)).toLocalDate()) / 365.0;

        return rate(values, years, guess);
    }

    /**
     * Newton's method on NPV(rate) = sum of value / (1 + rate)^time, each value's time
     * in periods (IRR) or years (XIRR).
     */
    static double rate(List<Double> values, double[] times, double guess) {
        double rate = guess;
        // The loop takes at most 100 steps and stops once two successive rates differ by less than
        // 1e-10; otherwise it falls through to the #NUM! error.
        for (int iteration = 0; iteration < 100; iteration++) {
            double npv = 0.0;
            double derivative = 0.0;
            for (int i = 0; i < times.length; i++) {
                double discount = Math.pow(1.0 + rate, times[i]);
                npv += values.get(i) / discount;
                // The derivative of value * (1 + rate)^-t is -t * value * (1 + rate)^(-t - 1), and
                // this line adds that term for each flow.
                derivative -= times[i] * values.get(i) / (discount * (1.0 + rate));
            }
            double next = rate - npv / derivative;
            // If the step gives NaN or infinity, or a rate at or below -1 (where 1 + rate is no
            // longer positive), iteration stops and the no-convergence error is thrown.
            if (Double.isNaN(next) || Double.isInfinite(next) || next <= -1.0)
                break;
            if (Math.abs(next - rate) < 1.0E-10)
                return next;
            rate = next;
        }
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "The rate does not converge.");
    }

    static boolean hasBothSigns(List<Double> values) {
        // Zeros set neither flag, so all-zero flows fail as well, and so does an empty list.
        boolean positive = false;
        boolean negative = false;
        for (double value : values) {
            positive |= value > 0.0;
            negative |= value < 0.0;
        }
        return positive && negative;
    }
}
