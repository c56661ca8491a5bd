package com.miretia.spreadsheet.conditionalformatting;

/**
 * Compares the cell value with one value, or two for BETWEEN and NOT_BETWEEN. A String value is
 * formula text, such as "\"abc\"" or "=$B$1".
 */
public class ContainValueCondition extends ContainCondition {

    private final ContainValueOperator operator;
    private final Object value;
    private final Object value2;

    public ContainValueCondition(ContainValueOperator operator, Object value) {
        this(operator, value, null);
    }

    public ContainValueCondition(ContainValueOperator operator, Object value, Object value2) {
        super(ContainConditionType.VALUE);
        this.operator = operator;
        this.value = value;
        this.value2 = value2;
    }

    public ContainValueOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public Object getValue2() {
        return value2;
    }
}
