/*
 * Spreadsheet financial functions that the function table calls with their argument expressions
 * and an evaluation context. PMT, IPMT, PPMT and FV evaluate their arguments to numbers and
 * truncate period counts and the type flag with an int cast. They reject a rate at or below -1 or
 * a zero period count with a NUMBER error, map any type other than 0 or 1 to 0, and then share the
 * static compute helpers, where interest and principal are built on payment and future value. RATE
 * solves the annuity equation by the secant method, NPV discounts a flat list of values, and IRR
 * and XIRR hand collected cash flows to separate calculators.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions;

import com.miretia.internal.calculationengine.DoubleConversionMode;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionTable;
import com.miretia.internal.calculationengine.ValueConverter;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.functions.zza.IrrCalculator;
import com.miretia.spreadsheet.internal.calculationengine.functions.zza.XirrCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class FinancialFunctions {

    /**
     * Divides amounts[i] by (1 + rate)^i, so the first amount is taken at face value. For rate 0.1
     * and amounts 110, 121 the sum is 110 + 121 / 1.1 = 220. An empty list gives 0.
     */
    private static double presentValueSum(List<Double> amounts, double rate) {
        double d = 1.0 + rate;
        double result = 0.0;

        for (int i = 0; i < amounts.size(); i++) {
            result += amounts.get(i) / Math.pow(d, i);
        }

        return result;
    }

    /**
     * Annuity balance equation whose root RATE searches for: pv grown over nper periods, plus the
     * grown payments, plus fv. For rate 0.1, nper 2, pmt -57.62, pv 100, fv 0 and type 0 it gives
     * 121 - 57.62 * 2.1, which is about 0.
     */
    private static double rateResidual(double rate,
                                       double nper, double pmt,
                                       double pv, double fv, int type) {
        // Rate 0 is handled apart because (power - 1) / rate would be 0 / 0 there; without
        // interest the payments simply add up.
        if (rate == 0.0) {
            return pv + pmt * nper + fv;
        }

        double power = Math.pow(1.0 + rate, nper);

        return pv * power
                + pmt * (type != 0 ? 1.0 + rate : 1.0)
                * (power - 1.0) / rate + fv;
    }

    /**
     * The bodies read optional trailing arguments by comparing expressions.size() with fixed
     * positions, so the counts given here must stay in step with those checks.
     */
    public static void registerFunctions(FunctionTable builder) {
        // Register functions.
        builder.register("IRR", 1, 2, FinancialFunctions::irr);
        builder.register("XIRR", 2, 3, FinancialFunctions::xirr);
        builder.register("PMT", 3, 5, FinancialFunctions::pmt);
        builder.register("NPV", 2, 255, FinancialFunctions::npv);
        builder.register("RATE", 3, 6, FinancialFunctions::rate);
        builder.register("IPMT", 4, 6, FinancialFunctions::ipmt);
        builder.register("PPMT", 4, 6, FinancialFunctions::ppmt);
        builder.register("FV", 3, 5, FinancialFunctions::fv);
    }

    public static Object irr(
            List<Expression> expressions,
            EvaluationContext context) {
        // Values from the first argument are collected in FULL conversion mode. Only when exactly
        // two arguments are given is the second passed on as the guess; otherwise an empty
        // Optional is passed.
        List flows = new ArrayList<>();
        ValueConverter.collectDoubles(expressions.get(0).evaluate(context), flows, context,
                DoubleConversionMode.FULL);

        return IrrCalculator.calculate(
                flows,
                expressions.size() == 2
                        ? Optional.of(expressions.get(1).evaluateToDouble(context))
                        : Optional.empty()
        );
    }

    public static Object xirr(
            List<Expression> expressions,
            EvaluationContext context) {
        // Amounts come from the first argument and dates from the second as two separate lists.
        // The guess defaults to 0.1 when no third argument is given.
        List values = new ArrayList<>();
        ValueConverter.collectDoubles(expressions.get(0).evaluate(context), values, context,
                DoubleConversionMode.FULL);
        List dates = new ArrayList<>();
        ValueConverter.collectDateTimes(expressions.get(1).evaluate(context), dates, context);

        return XirrCalculator.calculate(
                values,
                dates,
                expressions.size() == 3
                        ? expressions.get(2).evaluateToDouble(context)
                        : 0.1
        );
    }

    public static Object pmt(
            List<Expression> expressions,
            EvaluationContext context) {
        double rate = expressions.get(0).evaluateToDouble(context);
        // The cast truncates toward zero, so 2.9 periods count as 2 and -0.5 counts as 0, which
        // the zero check below then rejects.
        int nper = (int) expressions.get(1).evaluateToDouble(context);
        double pv = expressions.get(2).evaluateToDouble(context);
        double fv = expressions.size() > 3 ? expressions.get(3).evaluateToDouble(context) : 0.0;
        int type = expressions.size() > 4 ? (int) expressions.get(4).evaluateToDouble(context) : 0;

        // Keeps 1 + rate above zero, the base of every power taken in the helpers.
        if (rate <= -1.0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid RATE value.");
        }
        // Zero periods would divide by zero in both branches of computePayment. A negative count
        // is let through.
        if (nper == 0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid NPER value.");
        }

        // Any other flag, such as 2, falls back to type 0.
        if (type < 0 || type > 1) type = 0;

        return computePayment(rate, nper, pv, fv, type);
    }

    public static Object npv(
            List<Expression> expressions,
            EvaluationContext context) {
        double rate = expressions.get(0).evaluateToDouble(context);
        List values = new ArrayList<>();
        // Every argument after the rate adds its values in NUMBERS_ONLY mode to one flat list, so
        // argument order is period order.
        for (int i = 1; i < expressions.size(); i++) {
            ValueConverter.collectDoubles(expressions.get(i).evaluate(context), values,
                    context, DoubleConversionMode.NUMBERS_ONLY);
        }
        // presentValueSum leaves the first value undiscounted, so this extra division puts it one
        // period out: rate 0.1 with values 110 and 121 gives 220 / 1.1 = 200.
        return presentValueSum(values, rate) / (1.0 + rate);
    }

    public static Object rate(
            List<Expression> expressions,
            EvaluationContext context) {
        int nper = (int) expressions.get(0).evaluateToDouble(context);
        double pmt = expressions.get(1).evaluateToDouble(context);
        double pv = expressions.get(2).evaluateToDouble(context);
        double fv = expressions.size() > 3 ? expressions.get(3).evaluateToDouble(context) : 0.0;
        int type = expressions.size() > 4 ? (int) expressions.get(4).evaluateToDouble(context) : 0;
        // With no sixth argument the search starts from 0.1.
        double guess = expressions.size() > 5 ? expressions.get(5).evaluateToDouble(context) : 0.1;

        // Unlike PMT, a negative period count is rejected here as well.
        if (nper <= 0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid NPER value.");
        }

        if (type < 0 || type > 1) type = 0;

        int maxIterations = 50;

        // Two starting points for the secant method: the guess and a halved or doubled guess.
        double g = guess;
        double x = rateResidual(g, nper, pmt, pv, fv, type);

        // The second point moves toward zero when the residual at the guess is positive, and away
        // from it otherwise; for guess 0.1 that is 0.05 or 0.2.
        double h = x > 0.0 ? g / 2.0 : g * 2.0;
        double y = rateResidual(h, nper, pmt, pv, fv, type);

        // Secant iterations until the residual is close enough to zero.
        int iteration = 0;
        while (iteration++ < maxIterations) {
            // Equal residuals would make y - x zero in the secant step. In that case g is moved
            // 1e-5 further away from h and evaluated again, and if the residuals still match, the
            // search stops with DIVIDE_BY_ZERO.
            if (y == x) {
                if (h > g) {
                    g -= 1.0E-5;
                } else {
                    g -= -1.0E-5;
                }

                x = rateResidual(g, nper, pmt, pv, fv, type);
                if (y == x) {
                    throw new SpreadsheetCalculationException(SpreadsheetCalculationError.DIVIDE_BY_ZERO, null);
                }
            }

            // Secant step: the root of the straight line through (g, x) and (h, y).
            g = h - (h - g) * y / (y - x);
            x = rateResidual(g, nper, pmt, pv, fv, type);

            // On convergence g already holds the new estimate and is returned as is.
            if (Math.abs(x) < 1.0E-7) break;

            // The swaps leave the new point in h and y and the previous h in g and x, so each step
            // uses the two latest estimates.
            double t = x;
            x = y;
            y = t;

            t = g;
            g = h;
            h = t;
        }

        // The post-increment leaves iteration at 51 only when all 50 passes ran without a break; a
        // break leaves it at 50 or less.
        if (iteration > maxIterations) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Maximum number of iterations reached.");
        }
        return g;
    }

    public static Object ipmt(
            List<Expression> expressions,
            EvaluationContext context) {
        double rate = expressions.get(0).evaluateToDouble(context);
        int per = (int) expressions.get(1).evaluateToDouble(context);
        int nper = (int) expressions.get(2).evaluateToDouble(context);
        double pv = expressions.get(3).evaluateToDouble(context);
        double fv = expressions.size() > 4 ? expressions.get(4).evaluateToDouble(context) : 0.0;
        int type = expressions.size() > 5 ? (int) expressions.get(5).evaluateToDouble(context) : 0;

        if (rate <= -1.0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid RATE value.");
        }
        if (nper == 0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid NPER value.");
        }
        // PER must lie in 1..nper, which also rules out any nper below 1.
        if (per < 1 || per > nper) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid PER value.");
        }

        if (type < 0 || type > 1) type = 0;

        return computeInterest(rate, per, nper, pv, fv, type);
    }

    public static Object ppmt(
            List<Expression> expressions,
            EvaluationContext context) {
        // PPMT reads and checks its arguments exactly as IPMT does; only the final helper differs.
        double rate = expressions.get(0).evaluateToDouble(context);
        int per = (int) expressions.get(1).evaluateToDouble(context);
        int nper = (int) expressions.get(2).evaluateToDouble(context);
        double pv = expressions.get(3).evaluateToDouble(context);
        double fv = expressions.size() > 4 ? expressions.get(4).evaluateToDouble(context) : 0.0;
        int type = expressions.size() > 5 ? (int) expressions.get(5).evaluateToDouble(context) : 0;

        if (rate <= -1.0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid RATE value.");
        }
        if (nper == 0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid NPER value.");
        }
        if (per < 1 || per > nper) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid PER value.");
        }

        if (type < 0 || type > 1) type = 0;

        return computePrincipal(rate, per, nper, pv, fv, type);
    }

    public static Object fv(
            List<Expression> expressions,
            EvaluationContext context) {
        double rate = expressions.get(0).evaluateToDouble(context);
        int nper = (int)expressions.get(1).evaluateToDouble(context);
        double pmt = expressions.get(2).evaluateToDouble(context);
        // Unlike PMT, pv is optional here and defaults to 0, with pmt as the third argument.
        double pv = expressions.size() > 3 ? expressions.get(3).evaluateToDouble(context) : 0.0;
        int type = expressions.size() > 4 ? (int)expressions.get(4).evaluateToDouble(context) : 0;

        if (rate <= -1.0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid RATE value.");
        }
        if (nper == 0) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid NPER value.");
        }

        if (type < 0 || type > 1) type = 0;

        return computeFutureValue(rate, nper, pmt, pv, type);
    }

    /**
     * Returns the payment per period, with the opposite sign to pv. For rate 0.1, nper 2, pv 100,
     * fv 0 and type 0: -0.1 * 121 / 0.21 = -57.62. Type 1 adds a factor 1 + rate to the divisor.
     * At rate 0 the formula is 0 / 0, and the payment is -(pv + fv) / nper.
     */
    public static double computePayment(double rate, int nper, double pv, double fv, int type) {
        if (rate == 0.0) return -(pv + fv) / nper;
        return -rate * (pv * Math.pow(1.0 + rate, nper)
                + fv) / ((1.0 + rate * type)
                * (Math.pow(1.0 + rate, nper) - 1.0));
    }

    /**
     * Interest for period per is rate times the balance after per - 1 periods, taken from
     * computeFutureValue with the computed payment. For rate 0.1, per 2, nper 2, pv 100, fv 0 and
     * type 0, the payment is -57.62, the balance value is -(110 - 57.62) = -52.38, and the
     * interest is -5.24. At rate 0 the result is zero.
     */
    public static double computeInterest(double rate, int per, int nper, double pv, double fv, int type) {
        double result = computeFutureValue(rate, per - 1, computePayment(rate, nper, pv, fv, type), pv, type) * rate;

        if (type == 1) result /= 1.0 + rate;

        return result;
    }

    /**
     * The result is negated, so money paid out (negative pmt or pv) gives a positive value. Rate
     * 0.1, nper 2, pmt -10, pv 0 and type 0 give 10 * 0.21 / 0.1 = 21. At rate 0 the payment
     * term is 0 / 0, and the value is -(pv + pmt * nper).
     */
    public static double computeFutureValue(double rate, int nper, double pmt, double pv, int type) {
        if (rate == 0.0) return -(pv + pmt * nper);
        return -(pv * Math.pow(1.0 + rate, nper) + pmt * (1.0 + rate * type) * (Math.pow(1.0 + rate, nper) - 1.0) / rate);
    }

    /**
     * Principal is the part of the payment not taken by interest; with the example above, -57.62 -
     * (-5.24) = -52.38. The payment is computed twice, once here and once inside computeInterest.
     */
    public static double computePrincipal(double rate, int per, int nper, double pv, double fv, int type) {
        return computePayment(rate, nper, pv, fv, type)
                - computeInterest(rate, per, nper, pv, fv, type);
    }
}
