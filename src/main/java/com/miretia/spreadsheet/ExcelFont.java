package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.zzw;
import com.miretia.spreadsheet.internal.styles.zzx;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The font part of a style record. It keeps no values itself: every read and change goes through
 * the holder to whatever record the holder has at the time.
 */
public final class ExcelFont {

    private final zzx holder;

    private ExcelFont(zzx holder) {
        this.holder = holder;
    }

    public static ExcelFont zzaInternal(zzx holder) {
        return new ExcelFont(holder);
    }

    public String getName() {
        return read(zzw::getFontName);
    }

    public void setName(String value) {
        write(style -> style.setFontName(value));
    }

    /**
     * In points.
     */
    public int getSize() {
        return read(zzw::getFontSize);
    }

    public void setSize(int points) {
        write(style -> style.setFontSize(points));
    }

    public boolean isBold() {
        return read(zzw::isBold);
    }

    public void setBold(boolean value) {
        write(style -> style.setBold(value));
    }

    public boolean isItalic() {
        return read(zzw::isItalic);
    }

    public void setItalic(boolean value) {
        write(style -> style.setItalic(value));
    }

    public SpreadsheetColor getColor() {
        return SpreadsheetColor.zzaInternal(read(zzw::getFontColor), holder.zzfInternal(), holder.zzeInternal());
    }

    public void setColor(SpreadsheetColor value) {
        write(style -> style.setFontColor(value.zzbInternal()));
    }

    private <T> T read(Function<zzw, T> getter) {
        return holder.zzaInternal(getter);
    }

    private void write(Consumer<zzw> setter) {
        holder.zzaInternal(setter);
    }
}
