package com.miretia.spreadsheet.internal.calculationengine.functions;

import com.miretia.internal.calculationengine.DoubleConversionMode;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.ValueConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the numbers of statistical function arguments into a new, mutable list.
 */
final class StatisticalArguments {

    private StatisticalArguments() {
    }

    /**
     * Numbers and dates count; empty values are skipped. With ignoreText, text and logicals are
     * skipped too; without it (the "A" functions) text counts as 0 and logicals as 1 or 0.
     */
    static List<Double> collectNumbers(List<Expression> arguments, EvaluationContext context, boolean ignoreText) {
        List<Double> numbers = new ArrayList<>();
        for (Expression argument : arguments)
            add(argument.evaluate(context), numbers, context, ignoreText);
        return numbers;
    }

    static List<Double> collectNumbers(List<Expression> arguments, EvaluationContext context, DoubleConversionMode mode) {
        List<Double> numbers = new ArrayList<>();
        for (Expression argument : arguments)
            ValueConverter.collectDoubles(argument.evaluate(context), numbers, context, mode);
        return numbers;
    }

    private static void add(Object value, List<Double> numbers, EvaluationContext context, boolean ignoreText) {
        if (value instanceof List) {
            for (Object item : (List<?>) value)
                add(item, numbers, context, ignoreText);
        } else if (ValueConverter.isNumber(value)) {
            numbers.add(ValueConverter.toDouble(value, context));
        } else if (value != null && !ignoreText) {
            numbers.add(Boolean.TRUE.equals(value) ? 1.0 : 0.0);
        }
    }
}
