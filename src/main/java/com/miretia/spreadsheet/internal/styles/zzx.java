package com.miretia.spreadsheet.internal.styles;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Gives access to a style record (zzw). Reads go through the Function overload and changes through
 * the Consumer overload, so the holder decides which record they reach.
 */
public interface zzx {

    zzw zzdInternal();

    void zzaInternal(zzw style);

    <TValue> TValue zzaInternal(Function<zzw, TValue> selector);

    void zzaInternal(Consumer<zzw> action);

    boolean zzeInternal();

    zzn zzfInternal();
}
