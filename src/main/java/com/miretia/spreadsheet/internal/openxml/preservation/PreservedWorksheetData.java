package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.io.packaging.PackagePart;

import java.util.ArrayList;
import java.util.List;

/** What a worksheet keeps beyond the model: the VML drawing parts, and the same for its drawing part. */
public final class PreservedWorksheetData extends PreservedPartData {

    private final List<PackagePart> vmlDrawingParts = new ArrayList<>();
    private PreservedWorksheetData drawing;

    /** Kept data of the sheet's drawing part, or null when it has none. */
    public PreservedWorksheetData getDrawingData() {
        return drawing;
    }

    public Iterable<PackagePart> getVmlDrawingParts() {
        return vmlDrawingParts;
    }
}
