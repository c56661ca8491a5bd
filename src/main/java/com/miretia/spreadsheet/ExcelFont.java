/*
 * Exposes font name, size, bold, italic and colour as properties routed through a StyleAccessor.
 * Each getter hands a StyleRecord getter to holder.read, and each setter hands a change to
 * holder.update, so the holder decides which record is read or changed. Colour is the one property
 * that also draws on the holder's palette and colour flag.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.StyleRecord;
import com.miretia.spreadsheet.internal.styles.StyleAccessor;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The font part of a style record. It keeps no values itself: every read and change goes through
 * the holder to whatever record the holder has at the time.
 */
public final class ExcelFont {

    private final StyleAccessor holder;

    private ExcelFont(StyleAccessor holder) {
        this.holder = holder;
    }

    public static ExcelFont create(StyleAccessor holder) {
        return new ExcelFont(holder);
    }

    public String getName() {
        return read(StyleRecord::getFontName);
    }

    public void setName(String value) {
        write(style -> style.setFontName(value));
    }

    /**
     * In points.
     */
    public int getSize() {
        return read(StyleRecord::getFontSize);
    }

    public void setSize(int points) {
        write(style -> style.setFontSize(points));
    }

    public boolean isBold() {
        return read(StyleRecord::isBold);
    }

    public void setBold(boolean value) {
        write(style -> style.setBold(value));
    }

    public boolean isItalic() {
        return read(StyleRecord::isItalic);
    }

    public void setItalic(boolean value) {
        write(style -> style.setItalic(value));
    }

    public SpreadsheetColor getColor() {
        // The stored colour is turned into a SpreadsheetColor with the holder's palette and colour
        // flag, so the result may vary with the holder, not only with the record.
        return SpreadsheetColor.fromStoredColor(read(StyleRecord::getFontColor), holder.getPalette(), holder.getColorFlag());
    }

    public void setColor(SpreadsheetColor value) {
        // Only the colour's stored form reaches the record.
        write(style -> style.setFontColor(value.getStoredColor()));
    }

    /**
     * Every getter goes through this one helper and every setter through write, so the access path
     * is changed in one place.
     */
    private <T> T read(Function<StyleRecord, T> getter) {
        return holder.read(getter);
    }

    private void write(Consumer<StyleRecord> setter) {
        holder.update(setter);
    }
}
