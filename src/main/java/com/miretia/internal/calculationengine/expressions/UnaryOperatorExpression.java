/*
 * Applies a one-character operator to one operand: '-' negates and '%' divides by 100, both after
 * converting the operand to double. Any other character returns the operand's value unchanged.
 * Formula writing puts '%' after the operand and any other operator before it.
 */
package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.EvaluationContext;

import java.util.Collections;

/**
 * Prefix - or + and postfix %.
 */
public class UnaryOperatorExpression extends Expression {

    private final char operator;
    private final Expression operand;

    public UnaryOperatorExpression(char operator, Expression operand) {
        this.operator = operator;
        this.operand = operand;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.OPERATOR;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        switch (operator) {
            case '-':
                // e.g. a literal 5 evaluates to -5.0.
                return -operand.evaluateToDouble(context);
            case '%':
                // e.g. 50% gives 50 / 100.0 = 0.5.
                return operand.evaluateToDouble(context) / 100.0;
            default:
                // A leading + leaves the value as it is, text included.
                return operand.evaluate(context);
        }
    }

    @Override
    public Iterable<Expression> getChildren() {
        return Collections.singletonList(operand);
    }

    @Override
    public void appendFormula(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, EvaluationContext context) {
        if (operator == '%') {
            // For postfix % the operand is written first, so it gets the caller's flags and writes
            // any separating space itself.
            operand.appendFormula(stringBuilder, isRightOperand, isFirstWord, context);
            stringBuilder.append('%');
        } else {
            if (isRightOperand && isFirstWord)
                stringBuilder.append(' ');
            stringBuilder.append(operator);
            // After a prefix sign the operand is not the first word, so no space comes between
            // them.
            operand.appendFormula(stringBuilder, false, false, context);
        }
    }
}
