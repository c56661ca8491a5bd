package com.miretia.spreadsheet.conditionalformatting;

/**
 * What a rule tests, with the style it applies. A condition belongs to one rule.
 */
public abstract class FormatCondition implements Cloneable {

    private DifferentialStyle style = new DifferentialStyle();
    private ConditionalFormatRule rule;

    public abstract FormatConditionType getConditionType();

    /**
     * The style the rule lays over the matching cells; change it in place.
     */
    public DifferentialStyle getStyle() {
        return style;
    }

    public ConditionalFormatRule getRule() {
        return rule;
    }

    void setRule(ConditionalFormatRule rule) {
        this.rule = rule;
    }

    // The other fields of the conditions are never changed after construction, so a shallow copy
    // with its own style is a full copy.
    FormatCondition copy() {
        try {
            FormatCondition copy = (FormatCondition) super.clone();
            copy.style = new DifferentialStyle(style);
            copy.rule = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
