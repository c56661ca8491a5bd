package com.miretia.spreadsheet.pivottables;

/** The source of a pivot cache's data. */
public abstract class PivotCacheSource {

    private final PivotCacheSourceType sourceType;

    protected PivotCacheSource(PivotCacheSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public PivotCacheSourceType getSourceType() {
        return sourceType;
    }
}
