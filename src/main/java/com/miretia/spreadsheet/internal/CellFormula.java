/*
 * Holds one cell's formula text, its lazily parsed expression and the last computed value, and
 * evaluates it against a shared evaluation context. calculate parses on first use through
 * getExpression, uses a re-entry flag to detect circular references, and skips evaluation when the
 * cell was already computed in the current pass. Failures during evaluation become stored error
 * values plus the exception, which can be rethrown with the cell's sheet and name attached.
 * setFormula clears the cached expression and pass id so the next calculate reparses and
 * reevaluates, and updateFormula rewrites the text when any node of the parsed tree passes a test.
 */
package com.miretia.spreadsheet.internal;

import com.miretia.internal.calculationengine.ValueConverter;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.core.DivideByZeroException;
import com.miretia.internal.core.TypeCode;
import com.miretia.internal.core.ValueConversions;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.calculationengine.SpreadsheetParserException;
import com.miretia.spreadsheet.internal.zze.TableHelpers;

import java.util.Locale;
import java.util.function.Function;

public final class CellFormula {

    /**
     * Cached parse result; null until getExpression runs, and cleared again by setFormula.
     */
    private Expression expression;
    private String formula;
    private Object value;
    /**
     * True only while this cell's expression is being evaluated, so entering calculate again means
     * the formula depends on itself.
     */
    private boolean calculating;
    private SpreadsheetCalculationException error;
    /**
     * Pass id of the last evaluation; 0 forces evaluation on the next call whatever the context's
     * pass id.
     */
    private long calculationId;
    public String label;
	public String text;

    public CellFormula(ExcelWorksheet worksheet, String formula) {
        setFormula(worksheet, formula);
        // Starting at 0.0 makes hasValue true before the first calculation.
        this.value = 0.0;
    }

    public Expression getExpression(
            com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext context) {
        if (this.expression == null)
            this.expression = context.getEngine().parse(this.formula, context);
        return this.expression;
    }

    public void calculate(com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext context, boolean throwOnError) {
        Expression expression = this.getExpression(context);

        // A re-entered cell only reports the cycle; its value and error stay as they were.
        if (this.calculating) {
            context.reportCircularReference(context.getCell());
        } else if (calculationId != context.getPassId()) {
            calculationId = context.getPassId();

            this.calculating = true;

            try {
                Object result = ValueConverter.toCellValue(expression.evaluate(context));

                // Convergence check for iterative passes, comparing magnitudes: previous 1.0005
                // and new 1.0 differ by 0.0005, so with a max change of 0.001 the cell is marked
                // converged. Values that fail conversion to double are ignored, so such a cell is
                // never marked converged here.
                if (context.getIteration() > 1) {
                    try {
                        if (Math.abs(
                                Math.abs(ValueConverter.toDouble(this.value, context))
                                        - Math.abs(ValueConverter.toDouble(result,
                                                context))) < context.getMaxChange())
                            context.markConverged(context.getCell());
                    } catch (RuntimeException ignored) {
                    }
                }

                // A dry run evaluates without keeping the result, though the error branches below
                // still store theirs.
                if (!context.isDryRun()) {
                    this.value = result;
                    this.error = null;
                }

                // Resetting the pass id lets iterative and dry-run passes evaluate this cell again
                // under the same pass id.
                if (context.getIteration() > 0 || context.isDryRun())
                    this.calculationId = 0;
            } catch (SpreadsheetCalculationException ex) {
                this.value = SpreadsheetCalculationException.getErrorValue(ex.getError());
                this.error = ex;
            } catch (DivideByZeroException ex) {
                this.value = SpreadsheetCalculationException.getErrorValue(SpreadsheetCalculationError.DIVIDE_BY_ZERO);
                this.error = new SpreadsheetCalculationException(SpreadsheetCalculationError.DIVIDE_BY_ZERO,
                        "Divide by 0.", ex);
            } catch (ClassCastException ex) {
                this.value = SpreadsheetCalculationException.getErrorValue(SpreadsheetCalculationError.VALUE);
                this.error = new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid value.",
                        ex);
            } finally {
                this.calculating = false;
            }
        }

        // The stored error persists until a later successful non-dry evaluation, so a skipped or
        // re-entered call can still throw an earlier failure.
        if (throwOnError && this.error != null) {
            throw new SpreadsheetCalculationException(this.error.getError(),
                    "Calculation in cell '" + context.getCell().getWorksheet().getName() + "'"
                            + "!" + context.getCell().getName() + " failed."
                            + " See inner exception for details.",
                    this.error);
        }
    }

    public Object getValue() {
        // Only these four types are exposed; anything else, including error values, reads as null.
        switch (TypeCode.of(this.value)) {
        case BOOLEAN:
        case DOUBLE:
        case LOCAL_DATE_TIME:
        case STRING:
            return this.value;

        default:
            return null;
        }
    }

    /**
     * Numbers of any listed boxed type are stored as double and text-like values as text, both
     * converted with Locale.ROOT; unlisted types become 0.0 or null depending on defaultToZero.
     */
    public void setValue(Object value, boolean defaultToZero) {
        switch (TypeCode.of(value)) {
        case BOOLEAN:
        case LOCAL_DATE_TIME:
            this.value = value;
            break;

        case DOUBLE:
        case BYTE:
        case BIG_DECIMAL:
        case SHORT:
        case INTEGER:
        case LONG:
        case FLOAT:
            this.value = ValueConversions.toDouble(value, Locale.ROOT);
            break;

        case STRING:
        case CHARACTER:
        case OBJECT:
            this.value = ValueConversions.toText(value, Locale.ROOT);
            break;

        default:
            if (defaultToZero)
                this.value = 0.0;
            else
                this.value = null;
            break;
        }
    }

    public String getFormula() {
        return this.formula;
    }

    public void setFormula(ExcelWorksheet worksheet, String value) {
        this.formula = value;
        this.expression = null;
        this.calculationId = 0;
    }

    public boolean hasValue() {
        return this.value != null;
    }

    public CellFormula copy(ExcelWorksheet worksheet) {
        // The copy gets the formula text but not the parsed expression, and goes through getValue,
        // so unexposed values become null.
        CellFormula cellFormula = new CellFormula(worksheet, this.formula);
        cellFormula.setValue(this.getValue(), false);

        return cellFormula;
    }

    public void updateFormula(com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext context,
            java.util.function.Function<Expression, Boolean> tester) {
        try {
            Expression expr = this.getExpression(context);
            if ((expr != null) && matches(expr, tester)) {
                // Cells inside a table are written with toFormula(false), others with toString,
                // both prefixed with "="; a parse failure leaves the formula unchanged.
                if (TableHelpers.isInTable(context.getCell()))
                    this.setFormula(null, "=" + expr.toFormula(false));
                else
                    this.setFormula(null, "=" + expr.toString());
            }
        } catch (SpreadsheetParserException ignored) {
        }
    }

    /**
     * Every node is visited even after a match, so the tester sees the whole tree; the result is
     * true if any node was accepted.
     */
    public static boolean matches(Expression expression,
            java.util.function.Function<Expression, Boolean> tester) {
        boolean accepted = tester.apply(expression);
        for (Expression child : expression.getChildren()) {
            boolean result = matches(child, tester);
            if (!accepted && result)
                accepted = true;
        }
        return accepted;
    }

}
