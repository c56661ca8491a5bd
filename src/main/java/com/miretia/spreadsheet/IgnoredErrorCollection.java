package com.miretia.spreadsheet;

/**
 * Error checks ignored on ranges of a sheet. Nothing adds entries, so the collection stays empty.
 */
public final class IgnoredErrorCollection {

    public IgnoredErrorCollection() {
    }

    public IgnoredErrorCollection(IgnoredErrorCollection source) {
    }

    public void clear() {
    }
}
