package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.DefinedName;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.regex.Pattern;

/**
 * One reference read from formula text: a cell or range (RangeReference), a table
 * (TableReference), a defined name, or text that refers to nothing (CONSTANT).
 */
public class ExcelReference {

    private static final Pattern NAME = Pattern.compile("[\\p{L}_\\\\][\\p{L}\\p{N}_.?\\\\]*");

    private final ExcelReferenceType type;
    private final Object target;
    // The sheet written before a defined name, or null.
    private final ExcelWorksheet sheet;
    private final String text;

    ExcelReference(ExcelReferenceType type, Object target, ExcelWorksheet sheet, String text) {
        this.type = type;
        this.target = target;
        this.sheet = sheet;
        this.text = text;
    }

    public ExcelReferenceType getType() {
        return type;
    }

    /**
     * What the reference points at: an AbstractRange, a DefinedName or a Table, or null.
     */
    public Object getTarget() {
        return target;
    }

    /**
     * The cells of a range or table reference; null for a name or a constant.
     */
    public CellRange getRange() {
        return null;
    }

    @Override
    public String toString() {
        if (type == ExcelReferenceType.DEFINED_NAME)
            return (sheet != null ? ExcelWorksheet.quoteSheetName(sheet.getName()) + "!" : "") + ((DefinedName)target).getName();
        return text;
    }

    /**
     * Reads one reference as from the given sheet (null for none): an A1 cell or range, with or
     * without a sheet; a table name with an optional [column] part; a defined name, local to the
     * sheet before a workbook name. Anything else gives a CONSTANT reference; never null.
     */
    public static ExcelReference parse(ExcelFile file, String text, ExcelWorksheet worksheet) {
        RangeReference area = RangeReference.tryParse(file, text, worksheet);
        if (area != null)
            return area;

        int separator = RangeReference.sheetSeparator(text);
        ExcelWorksheet sheet = worksheet;
        if (separator >= 0) {
            sheet = file.getWorksheets().get(RangeReference.unquote(text.substring(0, separator)));
            if (sheet == null)
                return new ExcelReference(ExcelReferenceType.CONSTANT, null, null, text);
        } else {
            TableReference table = TableReference.parse(file, text);
            if (table != null)
                return table;
        }

        String name = text.substring(separator + 1);
        if (NAME.matcher(name).matches()) {
            DefinedName definedName = file.getDefinedNames().find(name, sheet);
            if (definedName != null)
                return new ExcelReference(ExcelReferenceType.DEFINED_NAME, definedName, separator >= 0 ? sheet : null, text);
        }
        return new ExcelReference(ExcelReferenceType.CONSTANT, null, null, text);
    }

    /**
     * Reads a reference that names its sheet, such as "Data!A1:C10", or a workbook name or table.
     */
    public static ExcelReference parseWithoutSheet(ExcelFile file, String text) {
        return parse(file, text, null);
    }
}
