/*
 * Wraps one style record and its file behind the StyleAccessor interface, so callers read or
 * change the record through lambdas and reach the file's colour palette.
 */
package com.miretia.spreadsheet.internal.zzc;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.internal.styles.ColorPalette;
import com.miretia.spreadsheet.internal.styles.StyleRecord;
import com.miretia.spreadsheet.internal.styles.StyleAccessor;

import java.util.function.Consumer;
import java.util.function.Function;

final class StyleHolder implements StyleAccessor {
    
    private ExcelFile file;
    private StyleRecord style;
    
    public StyleHolder(ExcelFile file, StyleRecord style) {
        this.file = file;
        this.style = style;
    }
    
    @Override
    public StyleRecord getStyle() {
        return style;
    }
    
    @Override
    public void setStyle(StyleRecord style) {
        this.style = style;
    }
    
    /**
     * The selector gets the stored record as it is, so it receives null when the holder was built
     * without a style.
     */
    @Override
    public <TValue> TValue read(Function<StyleRecord, TValue> selector) {
        if (selector == null) {
            throw new NullPointerException("selector");
        }
        
        return selector.apply(style);
    }
    
    @Override
    public void update(Consumer<StyleRecord> action) {
        if (action == null) {
            throw new NullPointerException("action");
        }
        
        action.accept(style);
    }
    
    /**
     * Always false for this holder.
     */
    @Override
    public boolean getColorFlag() {
        return false;
    }
    
    /**
     * Looked up through the file's styles on each call rather than kept in a field.
     */
    @Override
    public ColorPalette getPalette() {
        return file.getStyles().getPalette();
    }
}
