/*
 * Computes IRR by first requiring a positive and a negative flow, then giving the flow at index i
 * a time of i periods and passing everything to the Newton solver in XirrCalculator, with 0.1 as
 * the starting guess when none is given.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions.zza;

import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

import java.util.List;
import java.util.Optional;

/**
 * IRR: the rate at which the cash flows, one period apart, have a net present value of 0.
 */
public final class IrrCalculator {

    private IrrCalculator() {
    }

    public static Object calculate(List<Double> flows, Optional<Double> guess) {
        if (!XirrCalculator.hasBothSigns(flows))
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER,
                    "Cash flows need a positive and a negative value.");

        // Flow 0 is never discounted, so flows {-100, 110} give NPV = -100 + 110 / (1 + r), which
        // is zero at r = 0.1.
        double[] periods = new double[flows.size()];
        for (int period = 0; period < periods.length; period++)
            periods[period] = period;
        return XirrCalculator.rate(flows, periods, guess.orElse(0.1));
    }
}
