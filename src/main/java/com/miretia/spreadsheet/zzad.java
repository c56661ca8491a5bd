package com.miretia.spreadsheet;

import com.miretia.spreadsheet.charts.ExcelChart;
import com.miretia.spreadsheet.internal.excelreference.zzh;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart's parsed category reference and the parsed references of its series (zzae), in series
 * order.
 */
final class zzad {

    private final ExcelChart chart;
    private final zzh categoryReference;
    private final List<zzae> seriesReferences = new ArrayList<>();

    zzad(ExcelChart chart, zzh categoryReference) {
        this.chart = chart;
        this.categoryReference = categoryReference;
    }

    ExcelChart zzaInternal() {
        return chart;
    }

    zzh zzbInternal() {
        return categoryReference;
    }

    List<zzae> zzcInternal() {
        return seriesReferences;
    }
}
