/*
 * Evaluates a two-operand operator node. '&' joins both sides as text, the six comparisons compare
 * evaluated values with a fixed ordering across types, and every other operator converts both
 * sides to doubles for arithmetic. Each branch evaluates both operands, left first. appendFormula
 * writes the tree back as formula text, letting the right operand of an intersection write its own
 * space.
 */
package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

import java.time.LocalDateTime;
import java.util.Arrays;

/**
 * Arithmetic (+ - * / ^), text join (&) and comparison (= <> < <= > >=) of two operands. The
 * reference operators (':' and the intersecting space) extend it.
 */
public class BinaryOperatorExpression extends Expression {

    /**
     * These fields are protected so that subclasses can read them.
     */
    protected final String operator;
    protected final Expression left;
    protected final Expression right;

    public BinaryOperatorExpression(String operator, Expression left, Expression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.OPERATOR;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        switch (operator) {
            case "&":
                return left.evaluateToText(context) + right.evaluateToText(context);
            case "=":
                return compare(left.evaluate(context), right.evaluate(context), context) == 0;
            case "<>":
                return compare(left.evaluate(context), right.evaluate(context), context) != 0;
            case "<":
                return compare(left.evaluate(context), right.evaluate(context), context) < 0;
            case "<=":
                return compare(left.evaluate(context), right.evaluate(context), context) <= 0;
            case ">":
                return compare(left.evaluate(context), right.evaluate(context), context) > 0;
            case ">=":
                return compare(left.evaluate(context), right.evaluate(context), context) >= 0;
            default:
                // arithmetic treats every operator other than + - * / as ^.
                return arithmetic(left.evaluateToDouble(context), right.evaluateToDouble(context));
        }
    }

    private double arithmetic(double a, double b) {
        double result;
        switch (operator) {
            case "+":
                result = a + b;
                break;
            case "-":
                result = a - b;
                break;
            case "*":
                result = a * b;
                break;
            case "/":
                // Only an exact zero divisor fails here. A tiny nonzero divisor can overflow
                // instead, and that fails as NUMBER below.
                if (b == 0.0)
                    throw new SpreadsheetCalculationException(SpreadsheetCalculationError.DIVIDE_BY_ZERO, "Divide by 0.");
                result = a / b;
                break;
            default:
                // 0 to a negative power counts as division by zero, so 0^-1 fails this way. 0^0
                // reaches Math.pow and gives 1.
                if (a == 0.0 && b < 0.0)
                    throw new SpreadsheetCalculationException(SpreadsheetCalculationError.DIVIDE_BY_ZERO, "Divide by 0.");
                result = Math.pow(a, b);
                break;
        }
        // Overflow and undefined results become NUMBER; for example, Math.pow(-8, 1.0/3) is NaN.
        if (Double.isNaN(result) || Double.isInfinite(result))
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NUMBER, "Invalid number.");
        return result;
    }

    /**
     * Numbers sort before text and text before logicals; text compares ignoring case. An empty
     * operand counts as 0, "" or FALSE, whichever the other operand is.
     */
    static int compare(Object a, Object b, EvaluationContext context) {
        // Dates become serial numbers and every number becomes a Double before ranking, so a date
        // and a number compare numerically.
        a = comparable(a, context);
        b = comparable(b, context);
        if (a == null && b == null)
            return 0;
        // An empty operand takes the empty value of the other side's type, so empty = "" is true
        // and empty < 1 is true.
        if (a == null)
            a = emptyLike(b);
        if (b == null)
            b = emptyLike(a);

        // Across types, the rank alone decides: 5 < "a" and "z" < FALSE are both true whatever the
        // values.
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB)
            return Integer.compare(rankA, rankB);
        if (a instanceof String)
            return ((String) a).compareToIgnoreCase((String) b);
        if (a instanceof Boolean)
            return Boolean.compare((Boolean) a, (Boolean) b);
        // Both values are Double here, since comparable turned every number into one.
        return Double.compare((Double) a, (Double) b);
    }

    private static Object comparable(Object value, EvaluationContext context) {
        if (value instanceof LocalDateTime)
            return context.toSerialNumber((LocalDateTime) value);
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Character)
            return value.toString();
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        // A list, such as an array result, cannot be compared and gives VALUE.
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Values cannot be compared.");
    }

    private static Object emptyLike(Object other) {
        if (other instanceof String)
            return "";
        if (other instanceof Boolean)
            return false;
        return 0.0;
    }

    private static int rank(Object value) {
        // After comparable and emptyLike, the only values that reach rank 2 are Booleans.
        return value instanceof Double ? 0 : value instanceof String ? 1 : 2;
    }

    @Override
    public Iterable<Expression> getChildren() {
        return Arrays.asList(left, right);
    }

    @Override
    public void appendFormula(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, EvaluationContext context) {
        // The left side passes on the flags this node received, so its position as a right operand
        // carries down the left chain.
        left.appendFormula(stringBuilder, isRightOperand, isFirstWord, context);
        // The intersection's right operand writes the separating space itself.
        boolean intersection = operator.equals(" ");
        // Other operators are written with no spaces around them, as in A1+B1.
        if (!intersection)
            stringBuilder.append(operator);
        // isFirstWord is true only for intersection. For A1 B1, the left writes A1 and the right
        // writes " B1".
        right.appendFormula(stringBuilder, true, intersection, context);
    }
}
