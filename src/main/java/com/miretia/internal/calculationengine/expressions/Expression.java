package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.ValueConverter;

import java.time.LocalDateTime;

/**
 * Base of every expression node.
 */
public abstract class Expression {

    public abstract ExpressionType getType();

    /**
     * Evaluates the expression.
     */
    public abstract Object evaluate(EvaluationContext context);

    /**
     * Simplified form of the expression; a node that has none gives itself.
     */
    public Expression simplify(EvaluationContext context) {
        return this;
    }

    /**
     * Child expressions.
     */
    public abstract Iterable<Expression> getChildren();

    /**
     * Appends the formula text (without "="). A right operand that is the first word after the
     * operator writes a separating space first (intersection).
     */
    public abstract void appendFormula(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord,
            EvaluationContext context);

    public boolean evaluateToBoolean(EvaluationContext context) {
        return ValueConverter.toBoolean(evaluate(context), context);
    }

    public double evaluateToDouble(EvaluationContext context) {
        return ValueConverter.toDouble(evaluate(context), context);
    }

    public LocalDateTime evaluateToDateTime(EvaluationContext context) {
        return ValueConverter.toDateTime(evaluate(context), context);
    }

    public String evaluateToText(EvaluationContext context) {
        return ValueConverter.toText(evaluate(context), context);
    }

    /**
     * Formula text without "=". The flag asks for table references in structured form; references
     * keep the form they were written in, so both forms are the same text.
     */
    public String toFormula(boolean structured) {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendFormula(sb, false, false, null);
        return sb.toString();
    }
}
