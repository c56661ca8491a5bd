package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExcelWorksheetCollection implements Iterable<ExcelWorksheet> {

    private static final int MAX_NAME_LENGTH = 31;
    private static final String FORBIDDEN_CHARACTERS = ":\\/?*[]";

    private final ExcelFile file;
    private final List<ExcelWorksheet> worksheets = new ArrayList<>();

    ExcelWorksheetCollection(ExcelFile file) {
        this.file = file;
    }

    public ExcelWorksheet add(String name) {
        validateName(name, null);
        ExcelWorksheet worksheet = new ExcelWorksheet(SheetType.WORKSHEET, name, this);
        worksheets.add(worksheet);
        return worksheet;
    }

    /**
     * Adds a copy of the source sheet, which may belong to another workbook.
     */
    public ExcelWorksheet addCopy(String name, ExcelWorksheet sourceWorksheet) {
        validateName(name, null);
        ExcelWorksheet worksheet = new ExcelWorksheet(name, this, sourceWorksheet);
        worksheets.add(worksheet);
        return worksheet;
    }

    public ExcelWorksheet get(int index) {
        return worksheets.get(index);
    }

    /**
     * Sheet names are compared ignoring case. Null when there is no such sheet.
     */
    public ExcelWorksheet get(String name) {
        for (ExcelWorksheet worksheet : worksheets)
            if (worksheet.getName().equalsIgnoreCase(name))
                return worksheet;
        return null;
    }

    public int size() {
        return worksheets.size();
    }

    public boolean contains(ExcelWorksheet worksheet) {
        return worksheets.contains(worksheet);
    }

    int indexOf(ExcelWorksheet worksheet) {
        return worksheets.indexOf(worksheet);
    }

    ExcelFile getWorkbook() {
        return file;
    }

    /**
     * Throws when the text cannot be the name of a new sheet: empty, longer than 31 characters,
     * holding one of : \ / ? * [ ], or already used by a sheet other than
     * the one being renamed (ignoring case).
     */
    void validateName(String name, ExcelWorksheet renamed) {
        if (name == null || name.isEmpty())
            throw new IllegalArgumentException("Sheet name cannot be empty.");
        if (name.length() > MAX_NAME_LENGTH)
            throw new IllegalArgumentException("Sheet name cannot be longer than " + MAX_NAME_LENGTH + " characters.");
        for (char ch : name.toCharArray())
            if (FORBIDDEN_CHARACTERS.indexOf(ch) >= 0)
                throw new IllegalArgumentException("Sheet name cannot contain '" + ch + "'.");
        ExcelWorksheet existing = get(name);
        if (existing != null && existing != renamed)
            throw new IllegalArgumentException("A sheet named '" + name + "' already exists.");
    }

    @Override
    public Iterator<ExcelWorksheet> iterator() {
        return worksheets.iterator();
    }
}
