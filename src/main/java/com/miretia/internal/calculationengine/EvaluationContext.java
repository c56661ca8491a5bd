package com.miretia.internal.calculationengine;

import com.miretia.internal.calculationengine.expressions.Expression;

import java.time.LocalDateTime;

/**
 * Evaluation context: gives the engine, converts dates to serial numbers and back, and resolves
 * the reference words the parser meets.
 */
public abstract class EvaluationContext {

    public abstract FormulaEngine getEngine();

    /**
     * Date to serial number.
     */
    public abstract double toSerialNumber(LocalDateTime value);

    /**
     * Serial number to date.
     */
    public abstract LocalDateTime toDateTime(double serial);

    /**
     * A reference, defined name or table for the text, or null when the text is none of these.
     */
    public abstract Expression parseReference(String text);
}
