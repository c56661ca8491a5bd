package com.miretia.spreadsheet.conditionalformatting;

/**
 * Matches the values that occur more than once in the range, or, when not duplicate, only once.
 */
public class UniqueOrDuplicateCondition extends FormatCondition {

    private final boolean duplicate;

    public UniqueOrDuplicateCondition(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    @Override
    public FormatConditionType getConditionType() {
        return FormatConditionType.UNIQUE_OR_DUPLICATE;
    }
}
