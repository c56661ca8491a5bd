package com.miretia.spreadsheet.internal.openxml;

/** A mutable pair of ints: a field index and an item index. */
final class PivotAreaReference {

    int fieldIndex;
    int itemIndex;

    PivotAreaReference(int first, int second) {
        this.fieldIndex = first;
        this.itemIndex = second;
    }
}
