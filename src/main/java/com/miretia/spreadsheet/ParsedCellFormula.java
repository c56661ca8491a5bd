package com.miretia.spreadsheet;

import com.miretia.internal.calculationengine.expressions.Expression;

/**
 * A formula cell and its parsed expression, kept across a sheet rename.
 */
final class ParsedCellFormula {

    private final ExcelCell cell;
    private final Expression expression;

    ParsedCellFormula(ExcelCell cell, Expression expression) {
        this.cell = cell;
        this.expression = expression;
    }

    ExcelCell getCell() {
        return cell;
    }

    Expression getExpression() {
        return expression;
    }
}
