package com.miretia.spreadsheet.internal.excelreference;

public enum ExcelReferenceType {
    // Text that refers to nothing in the workbook.
    CONSTANT,
    ABSTRACT_RANGE,
    DEFINED_NAME,
    TABLE
}
