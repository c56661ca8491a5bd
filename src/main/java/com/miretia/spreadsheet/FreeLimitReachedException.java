package com.miretia.spreadsheet;

/** Thrown when the free version's limit is exceeded. */
public class FreeLimitReachedException extends RuntimeException {

    public FreeLimitReachedException(String message) {
        super(message);
    }
}
