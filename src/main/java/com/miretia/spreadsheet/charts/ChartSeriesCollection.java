/*
 * Keeps one chart's series in the order they were added; add builds each series from its name and
 * values reference and returns it for further edits.
 */
package com.miretia.spreadsheet.charts;

import java.util.ArrayList;
import java.util.List;

public final class ChartSeriesCollection {

    private final List<ChartSeries> series = new ArrayList<>();

    /**
     * Package-private, so outside code reaches a collection only through its chart.
     */
    ChartSeriesCollection() {
    }

    public ChartSeries add(String name, String valuesReference) {
        ChartSeries item = new ChartSeries(name, valuesReference);
        series.add(item);
        return item;
    }

    public int size() {
        return series.size();
    }

    /**
     * ArrayList access: an index outside 0 to size()-1 throws IndexOutOfBoundsException.
     */
    public ChartSeries get(int index) {
        return series.get(index);
    }

    public Iterable<ChartSeries> getItems() {
        return series;
    }
}
