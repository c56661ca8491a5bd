/*
 * Holds one cell style as mutable fields. A new record starts as Calibri 11 with no bold or
 * italic, empty colours, general alignment and the General number format. The copy constructor
 * copies each field one at a time. StoredColor instances are immutable and shared between the copy
 * and its source, so a colour is changed by setting a new StoredColor.
 */
package com.miretia.spreadsheet.internal.styles;

import com.miretia.spreadsheet.HorizontalAlignmentStyle;

/**
 * A style record: font, fill, alignment and number format. New records have the workbook's normal
 * style values.
 */
public final class StyleRecord {

    private String fontName = "Calibri";
    private int fontSize = 11;
    private boolean bold;
    private boolean italic;
    /**
     * Starts as StoredColor.EMPTY rather than null, so a new record reads as having no colour
     * without any null checks.
     */
    private StoredColor fontColor = StoredColor.EMPTY;
    private StoredColor fillColor = StoredColor.EMPTY;
    private HorizontalAlignmentStyle horizontalAlignment = HorizontalAlignmentStyle.GENERAL;
    private boolean wrapText;
    private boolean shrinkToFit;
    private boolean textVertical;
    private int indent;
    private String numberFormat = "General";

    public StyleRecord() {
    }

    /**
     * Copies field by field, so any field added to the class must also be added here, or copies
     * will carry its default instead.
     */
    public StyleRecord(StyleRecord source) {
        fontName = source.fontName;
        fontSize = source.fontSize;
        bold = source.bold;
        italic = source.italic;
        fontColor = source.fontColor;
        fillColor = source.fillColor;
        horizontalAlignment = source.horizontalAlignment;
        wrapText = source.wrapText;
        shrinkToFit = source.shrinkToFit;
        textVertical = source.textVertical;
        indent = source.indent;
        numberFormat = source.numberFormat;
    }

    public String getFontName() { return fontName; }

    public void setFontName(String value) { fontName = value; }

    /** In points. */
    public int getFontSize() { return fontSize; }

    /**
     * The value is not range-checked, so any int is stored as given.
     */
    public void setFontSize(int value) { fontSize = value; }

    public boolean isBold() { return bold; }

    public void setBold(boolean value) { bold = value; }

    public boolean isItalic() { return italic; }

    public void setItalic(boolean value) { italic = value; }

    public StoredColor getFontColor() { return fontColor; }

    public void setFontColor(StoredColor value) { fontColor = value; }

    public StoredColor getFillColor() { return fillColor; }

    public void setFillColor(StoredColor value) { fillColor = value; }

    public HorizontalAlignmentStyle getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(HorizontalAlignmentStyle value) { horizontalAlignment = value; }

    public boolean isWrapText() { return wrapText; }

    public void setWrapText(boolean value) { wrapText = value; }

    public boolean isShrinkToFit() { return shrinkToFit; }

    public boolean isTextVertical() { return textVertical; }

    public int getIndent() { return indent; }

    public String getNumberFormat() { return numberFormat; }

    /**
     * The format is stored as a code string such as General, not as a built-in id.
     */
    public void setNumberFormat(String value) { numberFormat = value; }
}
