/*
 * Adapts colours for an HSSF palette: it turns ARGB values into palette entries, adding custom
 * entries from index 8 upward. It also converts colours to extended colours and reads palette
 * entries back as SpreadsheetColor values.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.internal.core.ColorComponents;
import com.miretia.spreadsheet.SpreadsheetColor;

import org.apache.poi.hssf.record.common.ExtendedColor;
import org.apache.poi.hssf.usermodel.HSSFExtendedColor;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.util.HSSFColor;

public class XlsColorPalette {

    private HSSFPalette palette;
    /**
     * Highest custom index used so far; 7 means none yet, so the first added colour goes to index
     * 8.
     */
    private short lastIndex;

    public XlsColorPalette(HSSFPalette palette) {
        this.palette = palette;
        lastIndex = 7;
    }

    public HSSFColor findOrAddColor(int argb) {
        byte r = (byte) ColorComponents.getRed(argb);
        byte g = (byte) ColorComponents.getGreen(argb);
        byte b = (byte) ColorComponents.getBlue(argb);

        // Custom colors start at index 8; reuse one already added, otherwise add it while the palette has room.
        for (short i = 8; i <= lastIndex; i++) {
            HSSFColor color = palette.getColor(i);
            if (color.getTriplet()[0] == (r & 0xFF) && color.getTriplet()[1] == (g & 0xFF) && color.getTriplet()[2] == (b & 0xFF))
                return color;
        }

        // Custom entries fill indices 8 to 55, 48 in all; once lastIndex reaches 55, the closest
        // existing colour is returned instead.
        if (lastIndex + 1 >= 56)
            return palette.findSimilarColor(r, g, b);

        lastIndex++;
        palette.setColorAtIndex(lastIndex, r, g, b);
        return palette.getColor(lastIndex);
    }

    public HSSFExtendedColor toExtendedColor(SpreadsheetColor color) {
        int argb = color.getArgb();
        byte r = (byte) ColorComponents.getRed(argb);
        byte g = (byte) ColorComponents.getGreen(argb);
        byte b = (byte) ColorComponents.getBlue(argb);

        HSSFExtendedColor result = new HSSFExtendedColor(new ExtendedColor());
        // Alpha is always written as 0xFF, so the source colour's alpha is dropped.
        result.setRGB(new byte[]{(byte) 0xFF, r, g, b});
        return result;
    }

    public SpreadsheetColor getColor(short index) {
        HSSFColor color = palette.getColor(index);
        // An index with no palette entry gives the empty colour.
        if (color == null) return SpreadsheetColor.empty();

        short[] triplet = color.getTriplet();
        return SpreadsheetColor.fromArgb(triplet[0], triplet[1], triplet[2]);
    }
}
