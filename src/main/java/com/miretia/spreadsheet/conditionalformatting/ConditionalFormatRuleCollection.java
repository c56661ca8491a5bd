/*
 * Holds a sheet's rules in a list. add wraps a condition in a new rule, whose constructor links
 * the condition back to that rule. copyTo builds each new rule around a copied condition, so the
 * two collections share no rule, condition or style object.
 */
package com.miretia.spreadsheet.conditionalformatting;

import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The conditional formatting rules of one worksheet, in the order they were added.
 */
public class ConditionalFormatRuleCollection implements Iterable<ConditionalFormatRule> {

    private final List<ConditionalFormatRule> rules = new ArrayList<>();

    private ConditionalFormatRuleCollection() {
    }

    /**
     * The worksheet is not stored; the collection keeps no link to its sheet.
     */
    public static ConditionalFormatRuleCollection create(ExcelWorksheet worksheet) {
        return new ConditionalFormatRuleCollection();
    }

    // The copy gets its own rules and conditions with the same applies-to text.
    public static ConditionalFormatRuleCollection copyTo(ExcelWorksheet worksheet, ConditionalFormatRuleCollection source) {
        ConditionalFormatRuleCollection copy = new ConditionalFormatRuleCollection();
        // Each copied condition starts with a null rule and gets its new rule when add wraps it.
        for (ConditionalFormatRule rule : source.rules)
            copy.add(rule.getAppliesTo(), rule.getCondition().copy());
        return copy;
    }

    /**
     * Passing a condition that already sits in another rule points it at the new rule, though the
     * old rule still holds it.
     */
    public ConditionalFormatRule add(String appliesTo, FormatCondition condition) {
        ConditionalFormatRule rule = new ConditionalFormatRule(appliesTo, condition);
        rules.add(rule);
        return rule;
    }

    public void clear() {
        rules.clear();
    }

    @Override
    public Iterator<ConditionalFormatRule> iterator() {
        return rules.iterator();
    }
}
