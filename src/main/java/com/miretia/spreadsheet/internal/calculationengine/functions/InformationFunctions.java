/*
 * Spreadsheet information functions: the IS* tests, plus NA, TYPE and N, each called with its
 * argument expressions and an evaluation context. Every IS* entry point delegates to isFunction.
 * For IS_REF and IS_FORMULA, isFunction answers from the kind of expression without evaluating it;
 * otherwise it evaluates the argument once and classifies either the resulting value or the
 * SpreadsheetCalculationException it throws. TYPE and N evaluate their argument themselves and map
 * the value's TypeCode to a type number or a numeric result.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionTable;
import com.miretia.internal.calculationengine.ValueConverter;
import com.miretia.internal.core.TypeCode;
import com.miretia.internal.core.StringHelpers;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

public final class InformationFunctions {

    private static boolean isFunction(
            Expression expression,
            IsFunctionType functionType,
            EvaluationContext context) {

        // A missing argument counts as blank and as non-text; every other test is false for it.
        if (expression == null) {
            switch (functionType) {
                case IS_BLANK:
                case IS_NON_TEXT:
                    return true;
                default:
                    return false;
            }
        } else {
            switch (functionType) {
                case IS_REF:
                    // Only the kind of expression decides, so a reference still counts as a
                    // reference even when its cell holds an error.
                    return expression.getType() == ExpressionType.REFERENCE;
                case IS_FORMULA:
                    switch (expression.getType()) {
                        case LITERAL:
                        case ARRAY:
                            return false;
                        case REFERENCE:
                            List<ExcelCell> cells = ((ReferenceExpression) expression).getCells();
                            // Only the first cell of the reference is checked, and a reference
                            // with no cells is not a formula.
                            return cells.isEmpty() ? false : !StringHelpers.isNullOrEmpty(cells.get(0).getFormula());
                        default:
                            // Any other kind of expression is treated as a formula.
                            return true;
                    }
                default: {
                    try {
                        // Errors raised while evaluating are caught below and turned into Boolean
                        // answers, except for ISEVEN and ISODD.
                        Object obj = expression.evaluate(context);
                        switch (functionType) {
                            case IS_BLANK:
                                // Only null is blank; an empty string is still a String and gives
                                // false.
                                return obj == null;
                            case IS_LOGICAL:
                                return obj instanceof Boolean;
                            case IS_NA:
                                // A value that evaluated without an error cannot be NOT_AVAILABLE.
                                // IS_ERR and IS_ERROR reach the default here and are false too.
                                return false;
                            case IS_NON_TEXT:
                                // Only a String counts as text. A Character is therefore non-text
                                // here, while TYPE reports it as 2.
                                return obj == null || !(obj instanceof String);
                            case IS_NUMBER:
                                return ValueConverter.isNumber(obj);
                            case IS_TEXT:
                                return obj instanceof String;
                            case IS_EVEN:
                                // The int cast truncates toward zero before the low bit is tested:
                                // 2.9 becomes 2 and is even, and -3.5 becomes -3 and is odd, since
                                // -3 & 1 is 1 in two's complement.
                                return (((int) ValueConverter.toDouble(obj, context)) & 1) == 0;
                            case IS_ODD:
                                return (((int) ValueConverter.toDouble(obj, context)) & 1) != 0;
                            default:
                                return false;
                        }
                    } catch (SpreadsheetCalculationException ex) {
                        switch (functionType) {
                            case IS_BLANK:
                                return false;
                            case IS_ERR:
                                // Every error except NOT_AVAILABLE counts for ISERR, while ISERROR
                                // accepts all of them.
                                return ex.getError() != SpreadsheetCalculationError.NOT_AVAILABLE;
                            case IS_ERROR:
                                return true;
                            case IS_LOGICAL:
                                return false;
                            case IS_NA:
                                return ex.getError() == SpreadsheetCalculationError.NOT_AVAILABLE;
                            case IS_NON_TEXT:
                                // An error value is not text.
                                return true;
                            case IS_NUMBER:
                                return false;
                            case IS_TEXT:
                                return false;
                            case IS_EVEN:
                                // For parity tests the error is rethrown rather than turned into
                                // false.
                                throw ex;
                            case IS_ODD:
                                throw ex;
                            default:
                                return false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each name is registered with a single count. The bodies read only expressions.get(0), and NA
     * reads none.
     */
    public static void registerFunctions(FunctionTable builder) {
        // Register functions.
        builder.register("ISBLANK", 1, InformationFunctions::isBlank);
        builder.register("ISERR", 1, InformationFunctions::isErr);
        builder.register("ISERROR", 1, InformationFunctions::isError);
        builder.register("ISLOGICAL", 1, InformationFunctions::isLogical);
        builder.register("ISNA", 1, InformationFunctions::isNa);
        builder.register("ISNONTEXT", 1, InformationFunctions::isNonText);
        builder.register("ISNUMBER", 1, InformationFunctions::isNumber);
        builder.register("ISREF", 1, InformationFunctions::isRef);
        builder.register("ISTEXT", 1, InformationFunctions::isText);
        builder.register("ISEVEN", 1, InformationFunctions::isEven);
        builder.register("ISODD", 1, InformationFunctions::isOdd);
        builder.register("ISFORMULA", 1, InformationFunctions::isFormula);
        builder.register("NA", 0, InformationFunctions::na);
        builder.register("TYPE", 1, InformationFunctions::type);
        builder.register("N", 1, InformationFunctions::n);
    }

    public static Object isBlank(
            List<Expression> expressions,
            EvaluationContext context) {
        // Like the other IS* wrappers, it passes the first argument expression unevaluated;
        // isFunction decides whether to evaluate it.
        return isFunction(expressions.get(0), IsFunctionType.IS_BLANK, context);
    }

    public static Object isErr(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_ERR, context);
    }

    public static Object isError(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_ERROR, context);
    }

    public static Object isLogical(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_LOGICAL, context);
    }

    public static Object isNa(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_NA, context);
    }

    public static Object isNonText(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_NON_TEXT, context);
    }

    public static Object isNumber(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_NUMBER, context);
    }

    public static Object isRef(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_REF, context);
    }

    public static Object isText(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_TEXT, context);
    }

    public static Object isEven(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_EVEN, context);
    }

    public static Object isOdd(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_ODD, context);
    }

    public static Object isFormula(
            List<Expression> expressions,
            EvaluationContext context) {
        return isFunction(expressions.get(0), IsFunctionType.IS_FORMULA, context);
    }

    public static Object na(
            List<Expression> expressions,
            EvaluationContext context) {
        // Always fails with NOT_AVAILABLE, which ISNA and ISERROR report as true and ISERR as
        // false.
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, null);
    }

    public static Object type(
            List<Expression> expressions,
            EvaluationContext context) {
        Expression expression = expressions.get(0);

        try {
            // When the reference passes its isMultiCell check, 16 is returned without evaluating
            // the reference.
            if (expression.getType() == ExpressionType.REFERENCE
                    && ((ReferenceExpression) expression).isMultiCell()) {
                return 16;
            }

            Object obj = expression.evaluate(context);

            // Boxed numbers of any width, BigDecimal, EMPTY and LocalDateTime all report 1, so
            // EMPTY and date-time values count as numbers.
            switch (TypeCode.of(obj)) {
                case BOOLEAN:
                    return 4;

                case BYTE:
                case SHORT:
                case INTEGER:
                case LONG:
                case FLOAT:
                case DOUBLE:
                case BIG_DECIMAL:
                case EMPTY:
                case LOCAL_DATE_TIME:
                    return 1;

                case STRING:
                case CHARACTER:
                    return 2;

                default:
                    // Lists and Object arrays report 64; any other value falls through to 16.
                    if (obj instanceof List<?> || obj instanceof Object[]) {
                        return 64;
                    } else {
                        return 16;
                    }
            }
        } catch (SpreadsheetCalculationException ex) {
            // Errors thrown during evaluation are not passed on. They are reported as 16, the same
            // code as a multi-cell reference.
            return 16;
        }
    }

    public static Object n(
            List<Expression> expressions,
            EvaluationContext context) {
        // Evaluation errors are not caught here, so they reach the caller.
        Object obj = expressions.get(0).evaluate(context);

        // Integral and float values keep their own boxed type, so N of an Integer returns an
        // Integer, while BigDecimal is narrowed to double.
        switch (TypeCode.of(obj)) {
            case BYTE:
                return ((Byte) obj).byteValue();

            case SHORT:
                return ((Short) obj).shortValue();

            case INTEGER:
                return ((Integer) obj).intValue();

            case LONG:
                return ((Long) obj).longValue();

            case FLOAT:
                return ((Float) obj).floatValue();

            case DOUBLE:
                return ((Double) obj).doubleValue();

            case BIG_DECIMAL:
                return ((BigDecimal) obj).doubleValue();

            case LOCAL_DATE_TIME:
                return context.toSerialNumber((LocalDateTime) obj);

            case BOOLEAN:
                return (Boolean) obj ? 1.0 : 0.0;

        }

        // Strings, EMPTY, lists and any other type fall out of the switch and give 0.0.
        return 0.0;
    }

}
