package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.excelreference.RangeReference;
import com.miretia.spreadsheet.internal.excelreference.ReferenceList;

/**
 * A name for one or more references, local to a sheet or belonging to the whole workbook.
 */
public final class DefinedName {

    private final String name;
    // The ExcelWorksheet the name is local to, or the ExcelFile.
    private final Object scope;
    private final ReferenceList references = new ReferenceList();

    public DefinedName(String name, Object scope) {
        this.name = name;
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    /**
     * The sheet the name is local to, or null for a workbook name.
     */
    public ExcelWorksheet getLocalWorksheet() {
        return scope instanceof ExcelWorksheet ? (ExcelWorksheet)scope : null;
    }

    ExcelFile getWorkbook() {
        return scope instanceof ExcelWorksheet ? ((ExcelWorksheet)scope).getParent() : (ExcelFile)scope;
    }

    public ReferenceList getReferences() {
        return references;
    }

    /**
     * Adds an absolute reference to the cell or range, with its sheet.
     */
    public void addReference(AbstractRange range) {
        references.add(RangeReference.fromRange(range));
    }

    /**
     * Adds the references the text holds, read as from the name's sheet.
     */
    public void addReferences(String reference) {
        for (com.miretia.spreadsheet.internal.excelreference.ExcelReference ref : ReferenceList.parse(getWorkbook(), reference, getLocalWorksheet()))
            references.add(ref);
    }

    /**
     * The references as formula text without "=", e.g. "Data!$A$1:$B$2".
     */
    public String getValue() {
        return references.join(',');
    }
}
