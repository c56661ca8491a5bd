package com.miretia.spreadsheet;

/**
 * What a protected worksheet still allows, and its password. The settings apply while the sheet is
 * protected (ExcelWorksheet.setProtected).
 */
public final class WorksheetProtection {

    private int passwordHash;

    private boolean allowSelectLockedCells = true;
    private boolean allowSelectUnlockedCells = true;
    private boolean allowFormatCells;
    private boolean allowFormatColumns;
    private boolean allowFormatRows;
    private boolean allowInsertColumns;
    private boolean allowInsertRows;
    private boolean allowInsertHyperlinks;
    private boolean allowDeleteColumns;
    private boolean allowDeleteRows;
    private boolean allowSort;
    private boolean allowAutoFilter;
    private boolean allowPivotTables;
    private boolean allowEditObjects;
    private boolean allowEditScenarios;

    public WorksheetProtection() {
    }

    public WorksheetProtection(WorksheetProtection source) {
        passwordHash = source.passwordHash;
        allowSelectLockedCells = source.allowSelectLockedCells;
        allowSelectUnlockedCells = source.allowSelectUnlockedCells;
        allowFormatCells = source.allowFormatCells;
        allowFormatColumns = source.allowFormatColumns;
        allowFormatRows = source.allowFormatRows;
        allowInsertColumns = source.allowInsertColumns;
        allowInsertRows = source.allowInsertRows;
        allowInsertHyperlinks = source.allowInsertHyperlinks;
        allowDeleteColumns = source.allowDeleteColumns;
        allowDeleteRows = source.allowDeleteRows;
        allowSort = source.allowSort;
        allowAutoFilter = source.allowAutoFilter;
        allowPivotTables = source.allowPivotTables;
        allowEditObjects = source.allowEditObjects;
        allowEditScenarios = source.allowEditScenarios;
    }

    public int getPasswordHash() { return passwordHash; }

    public void setPasswordHash(int value) { passwordHash = value; }

    public void setPassword(String password) {
        passwordHash = zzdInternal(password);
    }

    public boolean isAllowSelectLockedCells() { return allowSelectLockedCells; }
    public void setAllowSelectLockedCells(boolean value) { allowSelectLockedCells = value; }

    public boolean isAllowSelectUnlockedCells() { return allowSelectUnlockedCells; }
    public void setAllowSelectUnlockedCells(boolean value) { allowSelectUnlockedCells = value; }

    public boolean isAllowFormatCells() { return allowFormatCells; }
    public void setAllowFormatCells(boolean value) { allowFormatCells = value; }

    public boolean isAllowFormatColumns() { return allowFormatColumns; }
    public void setAllowFormatColumns(boolean value) { allowFormatColumns = value; }

    public boolean isAllowFormatRows() { return allowFormatRows; }
    public void setAllowFormatRows(boolean value) { allowFormatRows = value; }

    public boolean isAllowInsertColumns() { return allowInsertColumns; }
    public void setAllowInsertColumns(boolean value) { allowInsertColumns = value; }

    public boolean isAllowInsertRows() { return allowInsertRows; }
    public void setAllowInsertRows(boolean value) { allowInsertRows = value; }

    public boolean isAllowInsertHyperlinks() { return allowInsertHyperlinks; }
    public void setAllowInsertHyperlinks(boolean value) { allowInsertHyperlinks = value; }

    public boolean isAllowDeleteColumns() { return allowDeleteColumns; }
    public void setAllowDeleteColumns(boolean value) { allowDeleteColumns = value; }

    public boolean isAllowDeleteRows() { return allowDeleteRows; }
    public void setAllowDeleteRows(boolean value) { allowDeleteRows = value; }

    public boolean isAllowSort() { return allowSort; }
    public void setAllowSort(boolean value) { allowSort = value; }

    public boolean isAllowAutoFilter() { return allowAutoFilter; }
    public void setAllowAutoFilter(boolean value) { allowAutoFilter = value; }

    public boolean isAllowPivotTables() { return allowPivotTables; }
    public void setAllowPivotTables(boolean value) { allowPivotTables = value; }

    public boolean isAllowEditObjects() { return allowEditObjects; }
    public void setAllowEditObjects(boolean value) { allowEditObjects = value; }

    public boolean isAllowEditScenarios() { return allowEditScenarios; }
    public void setAllowEditScenarios(boolean value) { allowEditScenarios = value; }

    /**
     * The legacy 16-bit password verifier of the spreadsheet file formats: each character as one
     * byte (its low byte, or its high byte when the low one is 0), from the last to the first, is
     * XORed into a 15-bit value rotated left by one bit; the result is rotated once more and XORed
     * with the length and 0xCE4B. No password gives 0.
     */
    static int zzdInternal(String password) {
        if (password == null || password.isEmpty())
            return 0;

        int hash = 0;
        for (int i = password.length() - 1; i >= 0; i--) {
            hash = rotateLeft15(hash);
            char ch = password.charAt(i);
            hash ^= (ch & 0xFF) != 0 ? ch & 0xFF : ch >> 8;
        }
        hash = rotateLeft15(hash);
        return hash ^ password.length() ^ 0xCE4B;
    }

    private static int rotateLeft15(int value) {
        return ((value >> 14) & 0x01) | ((value << 1) & 0x7FFF);
    }
}
