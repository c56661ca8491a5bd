package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The named ranges visible from a sheet: its local names first, then the workbook names. A view
 * over the workbook's defined names.
 */
public final class NamedRangeCollection {

    private static final String FILTER_DATABASE = "_xlnm._FilterDatabase";

    private final ExcelWorksheet worksheet;
    private final DefinedNameCollection definedNames;

    NamedRangeCollection(ExcelWorksheet worksheet, DefinedNameCollection definedNames) {
        this.worksheet = worksheet;
        this.definedNames = definedNames;
    }

    public NamedRange get(int index) {
        int i = 0;
        for (DefinedName name : definedNames.getVisibleNames(worksheet))
            if (i++ == index)
                return new NamedRange(name);
        throw new IndexOutOfBoundsException("No named range at " + index + ".");
    }

    /**
     * A name local to this sheet wins over a workbook name of the same text. Null when neither
     * exists.
     */
    public NamedRange get(String name) {
        DefinedName definedName = definedNames.find(name, worksheet);
        return definedName != null ? new NamedRange(definedName) : null;
    }

    /**
     * Adds a name local to this sheet.
     */
    public void add(String name, CellRange range) {
        add(name, range, false);
    }

    /**
     * With allowNameWithoutWorksheet the name belongs to the workbook and is visible from every
     * sheet; otherwise it is local to this sheet. A name that exists in that scope is rejected.
     */
    public void add(String name, CellRange range, boolean allowNameWithoutWorksheet) {
        DefinedName definedName = new DefinedName(name, allowNameWithoutWorksheet ? worksheet.getParent() : worksheet);
        definedName.addReference(range);
        definedNames.add(definedName);
    }

    /**
     * Points the sheet's filter database name at the filtered range.
     */
    void setFilterDatabase(CellRange range) {
        DefinedName existing = definedNames.find(FILTER_DATABASE, worksheet);
        if (existing != null && existing.getLocalWorksheet() == worksheet)
            definedNames.remove(existing);
        DefinedName filterDatabase = new DefinedName(FILTER_DATABASE, worksheet);
        filterDatabase.addReference(range);
        definedNames.add(filterDatabase);
    }

    /**
     * Removes the names local to this sheet.
     */
    void removeLocalNames() {
        List<DefinedName> local = new ArrayList<>();
        for (DefinedName name : definedNames)
            if (name.getLocalWorksheet() == worksheet)
                local.add(name);
        for (DefinedName name : local)
            definedNames.remove(name);
    }
}
