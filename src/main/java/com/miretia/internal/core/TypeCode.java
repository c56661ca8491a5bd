/*
 * Classifies a value by instanceof checks taken in a fixed order, with null as EMPTY and every
 * unlisted class as OBJECT.
 */
package com.miretia.internal.core;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * The kind of a value; null is EMPTY and any other class is OBJECT.
 */
public enum TypeCode {
    EMPTY, BOOLEAN, CHARACTER, BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE, BIG_DECIMAL, LOCAL_DATE_TIME, STRING, OBJECT;

    /**
     * Only the listed classes are tested, so Integer 3 gives INTEGER while a BigInteger or an
     * AtomicInteger gives OBJECT.
     */
    public static TypeCode of(Object value) {
        if (value == null) return EMPTY;
        if (value instanceof Boolean) return BOOLEAN;
        if (value instanceof Character) return CHARACTER;
        if (value instanceof Byte) return BYTE;
        if (value instanceof Short) return SHORT;
        if (value instanceof Integer) return INTEGER;
        if (value instanceof Long) return LONG;
        if (value instanceof Float) return FLOAT;
        if (value instanceof Double) return DOUBLE;
        if (value instanceof BigDecimal) return BIG_DECIMAL;
        if (value instanceof LocalDateTime) return LOCAL_DATE_TIME;
        if (value instanceof String) return STRING;
        return OBJECT;
    }
}
