package com.miretia.spreadsheet;

/** Told when a workbook reaches the free version's limit. */
public interface FreeLimitReachedListener {

    void onFreeLimitReached(FreeLimitEventArgs args);
}
