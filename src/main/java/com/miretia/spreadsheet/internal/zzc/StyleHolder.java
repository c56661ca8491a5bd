package com.miretia.spreadsheet.internal.zzc;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.internal.styles.zzn;
import com.miretia.spreadsheet.internal.styles.zzw;
import com.miretia.spreadsheet.internal.styles.zzx;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Holds a file and a style in one place; all reads and changes of the style go through this
 * holder.
 */
final class StyleHolder implements zzx {
    
    private ExcelFile file;
    private zzw style;
    
    public StyleHolder(ExcelFile file, zzw style) {
        this.file = file;
        this.style = style;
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
        // A null callback is rejected up front, with the parameter name as the message.
        if (selector == null) {
            throw new NullPointerException("selector");
        }
        
        return selector.apply(style);
    }
    
    @Override
    public void zzaInternal(Consumer<zzw> action) {
        if (action == null) {
            throw new NullPointerException("action");
        }
        
        action.accept(style);
    }
    
    @Override
    public boolean zzeInternal() {
        // Always false for this holder.
        return false;
    }
    
    @Override
    public zzn zzfInternal() {
        // Read from the file's styles on every call, not cached here.
        return file.getStyles().zzbInternal();
    }
}
