package com.miretia.internal.calculationengine;

import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.numberformatparser.FormatEngine;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Value conversions shared by the expressions and the functions.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    /**
     * Normalizes a result for storage in a cell: every number becomes a Double, a character a
     * String, a list its first element, and an empty result 0.0 (as a cell showing an empty
     * cell does). NaN and infinity are not numbers a cell can hold and give NUMBER.
     */
    public static Object toCellValue(Object value) {
        if (value == null)
            return 0.0;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d))
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid number.");
            return d;
        }
        if (value instanceof Character)
            return value.toString();
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (list.isEmpty())
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Empty array.");
            return toCellValue(list.get(0));
        }
        return value;
    }

    /**
     * To boolean: numbers are true when not 0, text must be TRUE or FALSE in any case, empty is
     * false.
     */
    public static boolean toBoolean(Object value, EvaluationContext context) {
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0.0;
        if (value instanceof LocalDateTime)
            return context.toSerialNumber((LocalDateTime) value) != 0.0;
        if (value instanceof String) {
            if ("TRUE".equalsIgnoreCase((String) value))
                return true;
            if ("FALSE".equalsIgnoreCase((String) value))
                return false;
        }
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Value is not a logical value.");
    }

    /**
     * To number: booleans are 1 or 0, dates their serial number, text must read as a number,
     * empty is 0.
     */
    public static double toDouble(Object value, EvaluationContext context) {
        if (value == null)
            return 0.0;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1.0 : 0.0;
        if (value instanceof LocalDateTime)
            return context.toSerialNumber((LocalDateTime) value);
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only plain invariant numbers; Double.parseDouble alone would also take "NaN" or "1d".
            if (text.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
                return Double.parseDouble(text);
        }
        if (value instanceof Character)
            return toDouble(value.toString(), context);
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Value is not a number.");
    }

    /**
     * Whether the value is a number (dates count as numbers).
     */
    public static boolean isNumber(Object value) {
        return value instanceof Number || value instanceof LocalDateTime;
    }

    /**
     * To date: a date stays, anything else goes through its serial number.
     */
    public static LocalDateTime toDateTime(Object value, EvaluationContext context) {
        if (value instanceof LocalDateTime)
            return (LocalDateTime) value;
        return context.toDateTime(toDouble(value, context));
    }

    /**
     * To text in the General number format: empty is "", booleans TRUE or FALSE, numbers and
     * dates (their serial number) with up to 15 significant digits and no ".0".
     */
    public static String toText(Object value, EvaluationContext context) {
        if (value instanceof LocalDateTime)
            value = context.toSerialNumber((LocalDateTime) value);
        if (value instanceof Number && !Double.isFinite(((Number) value).doubleValue()))
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid number.");
        if (value instanceof List)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Value is not a text.");
        return FormatEngine.formatGeneral(value);
    }

    /**
     * Flattens a value or an array of values into doubles as the mode says.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void collectDoubles(Object value, List output, EvaluationContext context, DoubleConversionMode mode) {
        if (value instanceof List) {
            for (Object item : (List<?>) value)
                collectDoubles(item, output, context, mode);
            return;
        }

        switch (mode) {
            case FULL:
                if (value != null)
                    output.add(toDouble(value, context));
                break;
            case NUMBERS_ONLY:
                if (isNumber(value))
                    output.add(toDouble(value, context));
                break;
            default:
                output.add(isNumber(value) ? toDouble(value, context) : 0.0);
                break;
        }
    }

    /**
     * Flattens a value or an array of values into dates; empty values are skipped.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void collectDateTimes(Object value, List output, EvaluationContext context) {
        if (value instanceof List) {
            for (Object item : (List<?>) value)
                collectDateTimes(item, output, context);
        } else if (value != null) {
            output.add(toDateTime(value, context));
        }
    }

    /**
     * Flattens a value or an array of values into texts.
     */
    public static void collectTexts(Object value, List<String> output, EvaluationContext context) {
        if (value instanceof List) {
            for (Object item : (List<?>) value)
                collectTexts(item, output, context);
        } else {
            output.add(toText(value, context));
        }
    }
}
