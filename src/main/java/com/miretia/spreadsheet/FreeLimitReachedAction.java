package com.miretia.spreadsheet;

/** What happens when the free limit is reached. */
public enum FreeLimitReachedAction {
    /** A FreeLimitReachedException is thrown. */
    THROW_EXCEPTION,
    /** Work stops at the limit without an exception. */
    STOP
}
