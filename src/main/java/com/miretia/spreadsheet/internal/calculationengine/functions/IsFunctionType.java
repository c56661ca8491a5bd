/*
 * Names one IS test per constant, twelve in all, so a caller can select which check to run.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions;

/**
 * Which IS function InformationFunctions answers.
 */
public enum IsFunctionType {
    IS_BLANK,
    IS_ERR,
    IS_ERROR,
    IS_LOGICAL,
    IS_NA,
    IS_NON_TEXT,
    IS_NUMBER,
    IS_REF,
    IS_TEXT,
    IS_EVEN,
    IS_ODD,
    IS_FORMULA
}
