/*
 * Holds an array constant as a flat row-major list plus its width. Evaluating it returns that
 * list. Writing it back puts ';' before each new row and ',' between items within a row. It has no
 * child expressions.
 */
package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.core.collections.Sequences;

import java.util.List;

/**
 * Array constant such as {1,2;3,4}: the elements row by row. It evaluates to that list.
 */
public class ArrayExpression extends Expression {

    private final List<Object> values;
    private final int columns;

    public ArrayExpression(List<Object> values, int columns) {
        this.values = values;
        this.columns = columns;
    }

    public List<?> getValues() {
        return values;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.ARRAY;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        // The stored list itself is returned, not a copy, so callers must not change it.
        return values;
    }

    @Override
    public Iterable<Expression> getChildren() {
        return Sequences.empty();
    }

    @Override
    public void appendFormula(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord,
            EvaluationContext context) {
        // When this array follows an intersection's space, it writes that separating space itself.
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        stringBuilder.append('{');
        for (int i = 0; i < values.size(); i++) {
            if (i > 0)
                stringBuilder.append(i % columns == 0 ? ';' : ',');
            LiteralExpression.appendValue(stringBuilder, values.get(i));
        }
        stringBuilder.append('}');
    }
}
