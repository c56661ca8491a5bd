package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.excelreference.ReferenceList;

/**
 * The parsed name and values references of one chart series.
 */
final class SeriesReferences {

    private final ReferenceList name;
    private final ReferenceList values;

    SeriesReferences(ReferenceList name, ReferenceList values) {
        this.name = name;
        this.values = values;
    }

    ReferenceList getNameReference() {
        return name;
    }

    ReferenceList getValuesReference() {
        return values;
    }
}
