package com.miretia.spreadsheet.calculationengine;

/**
 * Thrown when formula text cannot be parsed.
 */
public class SpreadsheetParserException extends RuntimeException {

    public SpreadsheetParserException(String message) {
        super(message);
    }
}
