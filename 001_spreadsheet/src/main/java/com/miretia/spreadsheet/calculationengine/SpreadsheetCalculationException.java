package com.miretia.spreadsheet.calculationengine;

/**
 * A formula error, carried as an exception while a formula is evaluated.
 */
public class SpreadsheetCalculationException extends RuntimeException {

    private final SpreadsheetCalculationError error;

    public SpreadsheetCalculationException(SpreadsheetCalculationError error, String message) {
        super(message);
        this.error = error;
    }

    public SpreadsheetCalculationException(SpreadsheetCalculationError error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public SpreadsheetCalculationError getError() {
        return error;
    }

    /**
     * The text a cell shows for the error, e.g. "#DIV/0!".
     */
    public static String getErrorValue(SpreadsheetCalculationError error) {
        switch (error) {
            case NULL:
                return "#NULL!";
            case DIVIDE_BY_ZERO:
                return "#DIV/0!";
            case VALUE:
                return "#VALUE!";
            case REFERENCE:
                return "#REF!";
            case NAME:
                return "#NAME?";
            case NUMBER:
                return "#NUM!";
            case NOT_AVAILABLE:
                return "#N/A";
            default:
                return "#SPILL!";
        }
    }
}
