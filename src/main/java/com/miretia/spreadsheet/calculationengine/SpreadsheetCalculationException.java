package com.miretia.spreadsheet.calculationengine;

import com.miretia.spreadsheet.internal.calculationengine.zza.ErrorValueExpression;

import java.util.Map;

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
     * The text a cell shows for the error, e.g. "#DIV/0!": the error literal formulas write.
     */
    public static String getErrorValue(SpreadsheetCalculationError error) {
        for (Map.Entry<String, SpreadsheetCalculationError> entry : ErrorValueExpression.ERRORS_BY_TEXT.entrySet())
            if (entry.getValue() == error)
                return entry.getKey();
        return null;
    }
}
