/*
 * Holds a sheet's print orientation, portrait unless set otherwise. Instances come only from
 * createDefault or the copy constructor.
 */
package com.miretia.spreadsheet;

/**
 * How a sheet is printed.
 */
public final class ExcelPrintOptions {

    private boolean portrait = true;

    private ExcelPrintOptions() {
    }

    /**
     * Copies the orientation, so later changes to either object leave the other unchanged.
     */
    public ExcelPrintOptions(ExcelPrintOptions source) {
        this.portrait = source.portrait;
    }

    /**
     * The default options.
     */
    public static ExcelPrintOptions createDefault() {
        return new ExcelPrintOptions();
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean value) {
        this.portrait = value;
    }
}
