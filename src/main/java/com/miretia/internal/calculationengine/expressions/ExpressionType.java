package com.miretia.internal.calculationengine.expressions;

/**
 * Kind of an expression node.
 */
public enum ExpressionType {
    LITERAL,
    REFERENCE,
    ARRAY,
    FUNCTION,
    OPERATOR
}
