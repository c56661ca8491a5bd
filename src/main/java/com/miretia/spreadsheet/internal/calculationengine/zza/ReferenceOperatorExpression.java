/*
 * Evaluates the ':' and space operators between references. getRange turns each operand into a
 * CellRange, recursing through nested operators, and combines the two into their bounding
 * rectangle or their overlap. evaluate then calculates each cell of that result in the current
 * context.
 */
package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.BinaryOperatorExpression;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Range (A1:B2 built from two references, ':') and intersection (a space) of two references on
 * one sheet. It evaluates to the values of the resulting range, as a reference does.
 */
public final class ReferenceOperatorExpression extends BinaryOperatorExpression {

    public ReferenceOperatorExpression(char operator, Expression left, Expression right) {
        super(String.valueOf(operator), left, right);
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        // Needs the spreadsheet context; any other EvaluationContext makes this cast throw
        // ClassCastException.
        SpreadsheetEvaluationContext spreadsheetContext = (SpreadsheetEvaluationContext) context;
        List<Object> values = new ArrayList<>();
        for (ExcelCell cell : getRange(spreadsheetContext))
            values.add(cell.calculate(spreadsheetContext, true));
        // With no cells the result is null, with one cell its bare value, and with several a list
        // in the order the range yields its cells.
        return values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values;
    }

    private CellRange getRange(SpreadsheetEvaluationContext context) {
        CellRange a = rangeOf(left, context);
        CellRange b = rangeOf(right, context);
        // Sheets are compared by identity, and operands on different sheets give #VALUE!.
        if (a.getSheet() != b.getSheet())
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "References are on different sheets.");

        // The range operator gives the smallest rectangle covering both operands, so A1 with C2:D4
        // gives A1:D4.
        if (operator.equals(":"))
            return a.getSheet().getCells().getSubrangeAbsolute(Math.min(a.getFirstRowIndex(), b.getFirstRowIndex()),
                    Math.min(a.getFirstColumnIndex(), b.getFirstColumnIndex()),
                    Math.max(a.getLastRowIndex(), b.getLastRowIndex()),
                    Math.max(a.getLastColumnIndex(), b.getLastColumnIndex()));

        // The intersection keeps only the overlap, so B2:D4 with C1:C9 gives C2:C4; when there is
        // no overlap, the check below reports #NULL!.
        int firstRow = Math.max(a.getFirstRowIndex(), b.getFirstRowIndex());
        int firstColumn = Math.max(a.getFirstColumnIndex(), b.getFirstColumnIndex());
        int lastRow = Math.min(a.getLastRowIndex(), b.getLastRowIndex());
        int lastColumn = Math.min(a.getLastColumnIndex(), b.getLastColumnIndex());
        if (firstRow > lastRow || firstColumn > lastColumn)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NULL, "The ranges do not intersect.");
        return a.getSubrangeAbsolute(firstRow, firstColumn, lastRow, lastColumn);
    }

    /**
     * Only plain references and nested reference operators supply cells; any other operand, such
     * as a number, gives #VALUE!.
     */
    private static CellRange rangeOf(Expression operand, SpreadsheetEvaluationContext context) {
        if (operand instanceof ReferenceExpression)
            return ((ReferenceExpression) operand).getRange(context);
        if (operand instanceof ReferenceOperatorExpression)
            return ((ReferenceOperatorExpression) operand).getRange(context);
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Operand is not a reference.");
    }
}
