package com.miretia.spreadsheet.charts;

import com.miretia.spreadsheet.ExcelDrawing;

/**
 * A chart on a sheet: category labels and data series, given as references.
 */
public final class ExcelChart extends ExcelDrawing {

    private String categoryLabelsReference;
    private final ChartSeriesCollection series = new ChartSeriesCollection();

    ExcelChart(int id) {
        super(id);
    }

    /**
     * A copy of source with the same id.
     */
    ExcelChart(ExcelChart source) {
        super(source.getMetadata().getId());
        categoryLabelsReference = source.categoryLabelsReference;
        for (ChartSeries item : source.series.getItems())
            series.add(item.getName(), item.getValuesReference());
    }

    public String getCategoryLabelsReference() {
        return categoryLabelsReference;
    }

    public void setCategoryLabelsReference(String value) {
        this.categoryLabelsReference = value;
    }

    public ChartSeriesCollection getSeries() {
        return series;
    }
}
