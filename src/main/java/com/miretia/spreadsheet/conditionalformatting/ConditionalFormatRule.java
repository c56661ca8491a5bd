package com.miretia.spreadsheet.conditionalformatting;

public class ConditionalFormatRule {

    // One or more A1 ranges separated by spaces, e.g. "A1:B5 D1:D2".
    private final String appliesTo;
    private final FormatCondition condition;

    ConditionalFormatRule(String appliesTo, FormatCondition condition) {
        this.appliesTo = appliesTo;
        this.condition = condition;
        condition.setRule(this);
    }

    public String getAppliesTo() {
        return appliesTo;
    }

    public FormatCondition getCondition() {
        return condition;
    }
}
