package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.excelreference.zzh;

/**
 * The parsed name and values references of one chart series.
 */
final class zzae {

    private final zzh name;
    private final zzh values;

    zzae(zzh name, zzh values) {
        this.name = name;
        this.values = values;
    }

    zzh zzaInternal() {
        return name;
    }

    zzh zzbInternal() {
        return values;
    }
}
