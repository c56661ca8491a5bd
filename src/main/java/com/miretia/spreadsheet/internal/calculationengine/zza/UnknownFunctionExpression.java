/*
 * Represents a call to a function name that has no registered definition, keeping its name and
 * arguments as a function expression. Its definition accepts zero to Integer.MAX_VALUE arguments,
 * so a call with any number of arguments can be built. Evaluation raises a NAME error that quotes
 * the function name.
 */
package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.expressions.FunctionExpression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionDefinition;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

import java.util.List;

public final class UnknownFunctionExpression extends FunctionExpression {

    public UnknownFunctionExpression(final String name, final List<Expression> arguments) {
        super(new FunctionDefinition(name, 0, Integer.MAX_VALUE, null, false), arguments);
    }

    @Override
    public Object evaluate(final EvaluationContext context) {
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NAME, "Function '" + this.getFunction().getName() + "' is not registered.");
    }

    @Override
    public Expression simplify(final EvaluationContext context) {
        // Returned unchanged, so the NAME error is raised only when the call is evaluated, not
        // while the formula is simplified.
        return this;
    }
}
