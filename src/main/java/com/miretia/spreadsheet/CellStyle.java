package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.StyleRecord;
import com.miretia.spreadsheet.internal.zzc.FontHolder;

/**
 * The style of a cell, over its own style record.
 */
public final class CellStyle {

    private final ExcelFile file;
    private final StyleRecord style;
    // The font reads and changes this style's record the way a rich-text run's font does.
    private final FontHolder fontHolder;

    /**
     * A style with the normal values.
     */
    CellStyle(ExcelFile file) {
        this(file, new StyleRecord());
    }

    /**
     * An independent copy: changing one does not change the other.
     */
    CellStyle(CellStyle source) {
        this(source.file, new StyleRecord(source.style));
    }

    private CellStyle(ExcelFile file, StyleRecord style) {
        this.file = file;
        this.style = style;
        this.fontHolder = new FontHolder(file, null, style);
    }

    public ExcelFont getFont() {
        return fontHolder.getFont();
    }

    public SpreadsheetColor getFillColor() {
        return SpreadsheetColor.fromStoredColor(style.getFillColor(), file.getStyles().getPalette(), false);
    }

    public void setFillColor(SpreadsheetColor value) {
        style.setFillColor(value.getStoredColor());
    }

    public HorizontalAlignmentStyle getHorizontalAlignment() {
        return style.getHorizontalAlignment();
    }

    public void setHorizontalAlignment(HorizontalAlignmentStyle value) {
        style.setHorizontalAlignment(value);
    }

    public boolean isWrapText() {
        return style.isWrapText();
    }

    public void setWrapText(boolean value) {
        style.setWrapText(value);
    }

    public String getNumberFormat() {
        return style.getNumberFormat();
    }

    public void setNumberFormat(String value) {
        style.setNumberFormat(value);
    }

    public boolean isShrinkToFit() {
        return style.isShrinkToFit();
    }

    public boolean isTextVertical() {
        return style.isTextVertical();
    }

    public int getIndent() {
        return style.getIndent();
    }
}
