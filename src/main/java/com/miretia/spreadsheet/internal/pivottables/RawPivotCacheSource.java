package com.miretia.spreadsheet.internal.pivottables;

import com.miretia.spreadsheet.pivottables.PivotCacheSource;
import com.miretia.spreadsheet.pivottables.PivotCacheSourceType;

/** A pivot cache source other than a worksheet, kept as the XML it was read from. */
public final class RawPivotCacheSource extends PivotCacheSource {

    private final String rawXml;

    public RawPivotCacheSource(PivotCacheSourceType type, String rawXml) {
        super(type);
        this.rawXml = rawXml;
    }
}
