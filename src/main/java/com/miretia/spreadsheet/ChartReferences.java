/*
 * Pairs a chart with its parsed category reference and holds per-series references, which callers
 * add through the getter; the constructor adds none.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.charts.ExcelChart;
import com.miretia.spreadsheet.internal.excelreference.ReferenceList;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart's parsed category reference and the parsed references of its series
 * (SeriesReferences), in series order.
 */
final class ChartReferences {

    private final ExcelChart chart;
    private final ReferenceList categoryReference;
    /**
     * The getter returns this live list, so anything added through it is part of this object.
     */
    private final List<SeriesReferences> seriesReferences = new ArrayList<>();

    ChartReferences(ExcelChart chart, ReferenceList categoryReference) {
        this.chart = chart;
        this.categoryReference = categoryReference;
    }

    ExcelChart getChart() {
        return chart;
    }

    ReferenceList getCategoryReference() {
        return categoryReference;
    }

    List<SeriesReferences> getSeriesReferences() {
        return seriesReferences;
    }
}
