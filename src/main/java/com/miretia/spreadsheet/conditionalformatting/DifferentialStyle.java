/*
 * Holds the font colour, bold, italic and fill colour that a rule lays over its cells.
 * FormatCondition creates one per condition, and FormatCondition.copy uses the copy constructor so
 * that a copied condition gets its own instance.
 */
package com.miretia.spreadsheet.conditionalformatting;

import com.miretia.spreadsheet.SpreadsheetColor;

/**
 * The formatting a rule lays over the cells it matches. A null colour leaves the cell's own colour.
 */
public class DifferentialStyle {

    private SpreadsheetColor fontColor;
    private boolean bold;
    private boolean italic;
    private SpreadsheetColor fillColor;

    DifferentialStyle() {
    }

    /**
     * Copies field by field; the colour objects are shared between the two styles, and
     * SpreadsheetColor has no setters.
     */
    DifferentialStyle(DifferentialStyle source) {
        this.fontColor = source.fontColor;
        this.bold = source.bold;
        this.italic = source.italic;
        this.fillColor = source.fillColor;
    }

    public SpreadsheetColor getFontColor() {
        return fontColor;
    }

    public void setFontColor(SpreadsheetColor fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public SpreadsheetColor getFillColor() {
        return fillColor;
    }

    public void setFillColor(SpreadsheetColor fillColor) {
        this.fillColor = fillColor;
    }
}
