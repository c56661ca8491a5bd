package com.miretia.spreadsheet.conditionalformatting;

/**
 * Matches cells whose text contains, begins or ends with the value, ignoring case.
 */
public class ContainTextCondition extends ContainCondition {

    private final ContainTextOperator operator;
    private final String value;

    public ContainTextCondition(ContainTextOperator operator, String value) {
        super(ContainConditionType.TEXT);
        this.operator = operator;
        this.value = value;
    }

    public ContainTextOperator getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }
}
