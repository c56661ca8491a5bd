/*
 * Wraps one expression so that evaluation passes straight through to it, while formula writing
 * puts its text back inside parentheses.
 */
package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.EvaluationContext;

import java.util.Collections;

/**
 * An expression in parentheses, kept so that the formula text is written back as it was.
 */
public class ParenthesisExpression extends Expression {

    private final Expression inner;

    public ParenthesisExpression(Expression inner) {
        this.inner = inner;
    }

    @Override
    public ExpressionType getType() {
        // Reported as OPERATOR, since ExpressionType has no kind of its own for grouping.
        return ExpressionType.OPERATOR;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        return inner.evaluate(context);
    }

    @Override
    public Iterable<Expression> getChildren() {
        return Collections.singletonList(inner);
    }

    @Override
    public void appendFormula(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, EvaluationContext context) {
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        stringBuilder.append('(');
        // The inner text starts afresh after '(', so it never writes an intersection space.
        inner.appendFormula(stringBuilder, false, false, context);
        stringBuilder.append(')');
    }
}
