package com.miretia.spreadsheet.internal.calculationengine.functions.zza;

import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

import java.util.List;
import java.util.Optional;

/**
 * IRR: the rate at which the cash flows, one period apart, have a net present value of 0.
 */
public final class zza {

    private zza() {
    }

    public static Object zzaInternal(List<Double> flows, Optional<Double> guess) {
        if (!zzc.hasBothSigns(flows))
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER,
                    "Cash flows need a positive and a negative value.");

        // Newton's method on NPV(rate) = sum of flow / (1 + rate)^period.
        double rate = guess.orElse(0.1);
        for (int iteration = 0; iteration < 100; iteration++) {
            double npv = 0.0;
            double derivative = 0.0;
            for (int period = 0; period < flows.size(); period++) {
                double discount = Math.pow(1.0 + rate, period);
                npv += flows.get(period) / discount;
                derivative -= period * flows.get(period) / (discount * (1.0 + rate));
            }
            double next = rate - npv / derivative;
            if (Double.isNaN(next) || Double.isInfinite(next) || next <= -1.0)
                break;
            if (Math.abs(next - rate) < 1.0E-10)
                return next;
            rate = next;
        }
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "IRR does not converge.");
    }
}
