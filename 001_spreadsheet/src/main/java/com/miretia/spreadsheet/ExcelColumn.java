package com.miretia.spreadsheet;

public final class ExcelColumn {

    private final ExcelColumnCollection parent;
    private int index;
    private boolean hidden;
    // In 1/256 of a character width; 0 means the sheet's default width.
    private int width;

    ExcelColumn(ExcelColumnCollection parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    ExcelColumn(ExcelColumnCollection parent, ExcelColumn source) {
        this(parent, source.index);
        hidden = source.hidden;
        width = source.width;
    }

    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        hidden = value;
    }

    /**
     * In 1/256 of the width of a character of the normal font.
     */
    public int getWidth() {
        return width > 0 ? width : parent.getWorksheet().getDefaultColumnWidth();
    }

    public void setWidth(int value) {
        width = value;
    }
}
