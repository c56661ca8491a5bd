/*
 * Models an empty cell as a literal expression. The constructor is private, so the single shared
 * instance is reached through INSTANCE. That instance evaluates to null, has no children,
 * simplifies to itself and writes nothing when a formula is rebuilt as text.
 */
package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.core.collections.Sequences;

/**
 * Represents the value of Excel empty cell.
 */
public final class EmptyExpression extends Expression {

    /**
     * The {@code EmptyExpression} singleton instance.
     */
    public static final EmptyExpression INSTANCE = new EmptyExpression();

    @Override
    public ExpressionType getType() {
        return ExpressionType.LITERAL;
    }

    private EmptyExpression() {

    }

    @Override
    public Object evaluate(final EvaluationContext context) {
        // Null is the empty value; ReferenceExpression.evaluate likewise returns null when a
        // reference yields no values at all.
        return null;
    }

    @Override
    public Iterable<Expression> getChildren() {
        return Sequences.empty();
    }

    @Override
    public Expression simplify(final EvaluationContext context) {
        return this;
    }

    // No output to the string builder.
    @Override
    public void appendFormula(final StringBuilder stringBuilder, final boolean isRightOperand, final boolean isFirstWord, final EvaluationContext context) {
    }
}
