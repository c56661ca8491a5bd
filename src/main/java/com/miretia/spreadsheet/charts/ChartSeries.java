package com.miretia.spreadsheet.charts;

/**
 * One data series of a chart. The name is kept as a formula ("=Sheet1!A1") and the values as a
 * reference ("Sheet1!B1:B5").
 */
public final class ChartSeries {

    private String name;
    private String valuesReference;

    ChartSeries(String name, String valuesReference) {
        this.name = name;
        this.valuesReference = valuesReference;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValuesReference() {
        return valuesReference;
    }

    public void setValuesReference(String value) {
        this.valuesReference = value;
    }
}
