/*
 * Represents an identifier the formula could not resolve, built as a function expression whose
 * definition takes exactly zero arguments and a null argument list. Evaluating it raises a NAME
 * error quoting the identifier. simplify returns it unchanged, so the error appears only on
 * evaluation.
 */
package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.expressions.FunctionExpression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionDefinition;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

public class UnknownIdentifierExpression extends FunctionExpression {

    public UnknownIdentifierExpression(final String name) {
        super(new FunctionDefinition(name, 0, 0, null, false), null);
    }

    @Override
    public Object evaluate(final EvaluationContext context) {
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NAME, "Unknown identifier '" + this.getFunction().getName() + "'.");
    }

    @Override
    public Expression simplify(final EvaluationContext context) {
        return this;
    }
}
