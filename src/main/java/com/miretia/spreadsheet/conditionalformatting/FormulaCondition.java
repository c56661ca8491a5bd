package com.miretia.spreadsheet.conditionalformatting;

/**
 * Matches the cells for which the formula is true, e.g. "=$A1>3".
 */
public class FormulaCondition extends FormatCondition {

    private final String formula;

    public FormulaCondition(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    @Override
    public FormatConditionType getConditionType() {
        return FormatConditionType.FORMULA;
    }
}
