package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.io.packaging.zzd;

import java.util.ArrayList;
import java.util.List;

/** What a worksheet keeps beyond the model: the VML drawing parts, and the same for its drawing part. */
public final class zzp extends com.miretia.spreadsheet.internal.openxml.preservation.zzd {

    private final List<zzd> vmlDrawingParts = new ArrayList<>();
    private zzp drawing;

    /** Kept data of the sheet's drawing part, or null when it has none. */
    public zzp zziInternal() {
        return drawing;
    }

    public Iterable<zzd> zzgInternal() {
        return vmlDrawingParts;
    }
}
