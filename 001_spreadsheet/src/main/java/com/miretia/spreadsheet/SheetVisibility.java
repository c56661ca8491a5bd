package com.miretia.spreadsheet;

public enum SheetVisibility {
    VISIBLE,
    HIDDEN,
    VERY_HIDDEN
}
