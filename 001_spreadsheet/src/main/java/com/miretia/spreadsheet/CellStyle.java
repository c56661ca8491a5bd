package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.zzn;
import com.miretia.spreadsheet.internal.styles.zzw;
import com.miretia.spreadsheet.internal.styles.zzx;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The style of a cell, over its own style record. It is also the holder its font reads through.
 */
public final class CellStyle implements zzx {

    private final zzn palette;
    private zzw style;
    private ExcelFont font;

    /**
     * A style with the normal values, colours resolved through the workbook's palette.
     */
    CellStyle(zzn palette) {
        this.palette = palette;
        this.style = new zzw();
    }

    /**
     * An independent copy: changing one does not change the other.
     */
    CellStyle(CellStyle source) {
        this.palette = source.palette;
        this.style = new zzw(source.style);
    }

    public ExcelFont getFont() {
        if (font == null)
            font = ExcelFont.zzaInternal(this);
        return font;
    }

    public SpreadsheetColor getFillColor() {
        return SpreadsheetColor.zzaInternal(style.getFillColor(), palette, zzeInternal());
    }

    public void setFillColor(SpreadsheetColor value) {
        style.setFillColor(value.zzbInternal());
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

    @Override
    public zzw zzdInternal() {
        return style;
    }

    @Override
    public void zzaInternal(zzw style) {
        this.style = style;
    }

    @Override
    public <TValue> TValue zzaInternal(Function<zzw, TValue> selector) {
        return selector.apply(style);
    }

    @Override
    public void zzaInternal(Consumer<zzw> action) {
        action.accept(style);
    }

    @Override
    public boolean zzeInternal() {
        return false;
    }

    @Override
    public zzn zzfInternal() {
        return palette;
    }
}
