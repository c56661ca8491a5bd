package com.miretia.spreadsheet.conditionalformatting;

/**
 * Matches cells by what they contain. Built directly, it tests for blanks or errors.
 */
public class ContainCondition extends FormatCondition {

    private final ContainConditionType containConditionType;

    public ContainCondition(ContainConditionType containConditionType) {
        this.containConditionType = containConditionType;
    }

    public ContainConditionType getContainConditionType() {
        return containConditionType;
    }

    @Override
    public FormatConditionType getConditionType() {
        return FormatConditionType.CONTAIN;
    }
}
