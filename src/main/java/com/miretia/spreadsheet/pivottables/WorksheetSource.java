package com.miretia.spreadsheet.pivottables;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.DefinedName;
import com.miretia.spreadsheet.internal.excelreference.ExcelReferenceType;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;

/** A pivot cache source on a worksheet: a named range, or a cell range. */
public final class WorksheetSource extends PivotCacheSource {

    private final String namedRange;
    private final CellRange cellRange;

    private WorksheetSource(String namedRange, CellRange cellRange) {
        super(PivotCacheSourceType.WORKSHEET);
        this.namedRange = namedRange;
        this.cellRange = cellRange;
    }

    /** The source a resolved reference gives; a defined name is kept by its name. */
    public static WorksheetSource fromReference(ExcelReference reference) {
        String name = reference.getType() == ExcelReferenceType.DEFINED_NAME ? ((DefinedName) reference.getTarget()).getName() : null;
        return new WorksheetSource(name, reference.getRange());
    }

    /** The name of the source range, or null. */
    public String getNamedRange() {
        return namedRange;
    }

    public CellRange getCellRange() {
        return cellRange;
    }
}
