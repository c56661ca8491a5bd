package com.miretia.spreadsheet.internal.openxml;

/** Reader of a pivot cache records part. */
final class PivotCacheRecordsReader {

    private PivotCacheRecordsReader() {
    }

    // Records are not modelled: the definition is written back with recordCount 0 and an empty
    // records part, so there is nothing to read.
    static void read(String recordsPartName, PackageReadContext context) {
    }
}
