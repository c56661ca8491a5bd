package com.miretia.spreadsheet.charts;

import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.RowColumn;
import com.miretia.spreadsheet.internal.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Charts of a sheet. Each chart is also one of the sheet's drawings, under its id.
 */
public final class ExcelChartCollection implements Iterable<ExcelChart>, Drawable {

    private final ExcelWorksheet worksheet;
    private final List<ExcelChart> charts = new ArrayList<>();

    private ExcelChartCollection(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    public static ExcelChartCollection create(ExcelWorksheet worksheet) {
        return new ExcelChartCollection(worksheet);
    }

    /**
     * Copies of the charts of source, with the same ids, added to worksheet's drawings.
     */
    public static ExcelChartCollection copyTo(ExcelWorksheet worksheet, ExcelChartCollection source) {
        ExcelChartCollection collection = new ExcelChartCollection(worksheet);
        for (ExcelChart chart : source.charts)
            collection.put(new ExcelChart(chart));
        return collection;
    }

    /**
     * A new, empty chart under the sheet's next free drawing id.
     */
    public ExcelChart add() {
        return put(new ExcelChart(worksheet.allocateDrawingId()));
    }

    private ExcelChart put(ExcelChart chart) {
        worksheet.addDrawing(chart);
        charts.add(chart);
        return chart;
    }

    public void clear() {
        for (ExcelChart chart : charts)
            worksheet.removeDrawing(chart);
        charts.clear();
    }

    @Override
    public Iterator<ExcelChart> iterator() {
        return charts.iterator();
    }

    /**
     * Charts carry no cell anchor here, so they widen no bounds.
     */
    @Override
    public void extendBounds(RowColumn bounds) {
    }
}
