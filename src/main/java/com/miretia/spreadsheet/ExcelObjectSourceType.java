package com.miretia.spreadsheet;

/** Where an embedded object's document comes from. */
public enum ExcelObjectSourceType {
    EMBED,
    LINK,
    EMBED_AND_LINK
}
