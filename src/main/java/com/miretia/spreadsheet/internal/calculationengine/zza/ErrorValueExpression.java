/*
 * Holds one spreadsheet error code as a literal expression. ERRORS_BY_TEXT maps the eight error
 * spellings to their codes and is filled once in the static block. appendFormula writes the code
 * back as text through SpreadsheetCalculationException.getErrorValue. evaluate throws instead of
 * returning a value, so evaluating this literal always surfaces its error as a
 * SpreadsheetCalculationException.
 */
package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorValueExpression extends Expression {

    /**
     * Keys are the exact error texts, and HashMap lookups are case-sensitive, so a lowercase
     * spelling such as "#n/a" finds no entry.
     */
    public static final Map<String, SpreadsheetCalculationError> ERRORS_BY_TEXT = new HashMap<String, SpreadsheetCalculationError>();

    static {
        final Map<String, SpreadsheetCalculationError> map = ERRORS_BY_TEXT;
        map.put("#NULL!", SpreadsheetCalculationError.NULL);
        map.put("#DIV/0!", SpreadsheetCalculationError.DIVIDE_BY_ZERO);
        map.put("#VALUE!", SpreadsheetCalculationError.VALUE);
        map.put("#REF!", SpreadsheetCalculationError.REFERENCE);
        map.put("#NAME?", SpreadsheetCalculationError.NAME);
        map.put("#NUM!", SpreadsheetCalculationError.NUMBER);
        map.put("#N/A", SpreadsheetCalculationError.NOT_AVAILABLE);
        map.put("#SPILL!", SpreadsheetCalculationError.SPILL);
    }

    private final SpreadsheetCalculationError error;

    public ErrorValueExpression(final SpreadsheetCalculationError error) {
        this.error = error;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.LITERAL;
    }

    @Override
    public void appendFormula(final StringBuilder stringBuilder, final boolean isRightOperand, final boolean isFirstWord, final EvaluationContext context) {
        // A leading space is written only when this literal is both a right operand and the first
        // word, the same rule ReferenceExpression.appendFormula applies before writing a
        // reference.
        if (isRightOperand && isFirstWord) {
            stringBuilder.append(' ');
        }
        stringBuilder.append(SpreadsheetCalculationException.getErrorValue(this.error));
    }

    @Override
    public Object evaluate(final EvaluationContext context) {
        // The message is empty, so the error code is the only information the exception carries
        // back to the caller.
        throw new SpreadsheetCalculationException(this.error, "");
    }

    @Override
    public Expression simplify(final EvaluationContext context) {
        return this;
    }

    @Override
    public Iterable<Expression> getChildren() {
        // A new empty list is returned on each call, since an error literal has no sub-expressions
        // to visit.
        return new ArrayList<Expression>();
    }
}
