/*
 * An ArithmeticException subtype that carries only a message.
 */
package com.miretia.internal.core;

public class DivideByZeroException extends ArithmeticException {

    public DivideByZeroException(String message) {
        super(message);
    }
}
