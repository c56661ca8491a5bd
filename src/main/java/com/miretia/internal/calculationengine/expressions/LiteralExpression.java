package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.ValueConverter;
import com.miretia.internal.core.collections.Sequences;

/**
 * Number, text or logical constant. A number keeps the text it was written with.
 */
public class LiteralExpression extends Expression {

    private final Object value;
    private final String text;

    public LiteralExpression(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.LITERAL;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        return value;
    }

    @Override
    public Iterable<Expression> getChildren() {
        return Sequences.empty();
    }

    @Override
    public void appendFormula(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, EvaluationContext context) {
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        if (text != null)
            stringBuilder.append(text);
        else
            appendValue(stringBuilder, value);
    }

    /**
     * Writes a constant: text in double quotes with inner quotes doubled, logicals as TRUE or
     * FALSE, numbers in general form.
     */
    static void appendValue(StringBuilder stringBuilder, Object value) {
        if (value instanceof String)
            stringBuilder.append('"').append(((String) value).replace("\"", "\"\"")).append('"');
        else
            stringBuilder.append(ValueConverter.toText(value, null));
    }
}
