/*
 * Declares what text with a worksheet, font, rich-text style and settable string must offer,
 * including access to formatted character ranges.
 */
package com.miretia.spreadsheet.internal.zzc;

import com.miretia.spreadsheet.ExcelFont;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.FormattedCharacterRange;

public interface TextHolder {

    ExcelWorksheet getWorksheet();

    ExcelFont getFont();

    RichText getStyle();

    void setStyle(RichText value);

    String getText();

    void setText(String value);

    FormattedCharacterRange getCharacters(int startIndex, int length);
}
