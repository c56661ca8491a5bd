/*
 * Pairs a fixed text string with a style record and gives the font for that style, built from a
 * StyleHolder around the file and style.
 */
package com.miretia.spreadsheet.internal.zzc;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelFont;
import com.miretia.spreadsheet.internal.styles.StyleRecord;

public final class FontHolder {

    private StyleHolder styleHolder;
    private ExcelFont font;

    private String text;

    public String getText() { return text; }

    private void setText(String value) { text = value; }

    public FontHolder(ExcelFile file, String text, StyleRecord style) {
        setText(text);
        styleHolder = new StyleHolder(file, style);
    }

    /**
     * Created on first call and cached, so later calls return the same font instance.
     */
    public ExcelFont getFont() {
        if (font == null) {
            font = ExcelFont.create(styleHolder);
        }

        return font;
    }

    public boolean hasStyle() {
        return styleHolder.getStyle() != null;
    }
}
