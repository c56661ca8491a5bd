/*
 * Keeps data validation rules in the order they were added. An empty set comes from create(), and
 * a copy for another sheet comes from the copy constructor.
 */
package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DataValidationCollection implements Iterable<DataValidation> {

    private final List<DataValidation> rules = new ArrayList<>();

    private DataValidationCollection() {
    }

    /**
     * The rules of source, each over the same cells of worksheet.
     */
    public DataValidationCollection(DataValidationCollection source, ExcelWorksheet worksheet) {
        // Each rule is rebuilt with its range moved onto worksheet; a null range stays null
        // instead of being passed to CellRange.copyTo.
        for (DataValidation rule : source.rules)
            rules.add(new DataValidation(rule.getRange() == null ? null : CellRange.copyTo(worksheet, rule.getRange())));
    }

    public static DataValidationCollection create() {
        return new DataValidationCollection();
    }

    public boolean isEmpty() {
        return rules.isEmpty();
    }

    /**
     * True when no rule covers any cells, so there is nothing to validate.
     */
    public boolean coversNoCells() {
        // An empty collection also returns true.
        for (DataValidation rule : rules)
            if (rule.getRange() != null)
                return false;
        return true;
    }

    public boolean add(DataValidation rule) {
        // Duplicates are not checked, so the same rule can be added twice; ArrayList.add always
        // returns true.
        return rules.add(rule);
    }

    public void clear() {
        rules.clear();
    }

    @Override
    public Iterator<DataValidation> iterator() {
        return rules.iterator();
    }
}
