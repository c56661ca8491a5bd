package com.miretia.spreadsheet;

/**
 * A defined name seen from a sheet, as a named range.
 */
public final class NamedRange {

    private final DefinedName name;

    NamedRange(DefinedName name) {
        this.name = name;
    }

    /**
     * The range of the name's first reference, or null when that is not a cell range.
     */
    public CellRange getRange() {
        return name.getReferences().getCount() > 0 ? name.getReferences().getReference(0).getRange() : null;
    }
}
