package com.miretia.spreadsheet.internal.openxml;

/** A mutable pair of ints: a field index and an item index. */
final class zzy {

    int zzaInternal;
    int zzbInternal;

    zzy(int first, int second) {
        this.zzaInternal = first;
        this.zzbInternal = second;
    }
}
