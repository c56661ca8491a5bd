package com.miretia.spreadsheet.conditionalformatting;

// Date conditions are not modelled; the .xls writer drops them.
public abstract class ContainDateCondition extends ContainCondition {

    protected ContainDateCondition() {
        super(ContainConditionType.DATE);
    }
}
