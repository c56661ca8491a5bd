package com.miretia.spreadsheet.internal.styles;

import java.util.Optional;

/**
 * A number format: a built-in format id, or a custom format code without an id.
 */
public final class CellNumberFormat {
    private final Integer formatId;
    private final String formatCode;

    public CellNumberFormat(int formatId) {
        this.formatId = formatId;
        this.formatCode = null;
    }

    public CellNumberFormat(String formatCode) {
        this.formatId = null;
        this.formatCode = formatCode;
    }

    /**
     * The built-in id, or empty for a custom code.
     */
    public Optional<Integer> getBuiltInId() {
        return Optional.ofNullable(formatId);
    }

    /**
     * The custom code; null for a built-in id.
     */
    public String getCustomCode() {
        return formatCode;
    }

    /**
     * The code of the format: the shared table's code for a built-in id (null for ids without
     * one, such as 0), else the custom code.
     */
    public String getFormatCode() {
        return formatId != null ? NumberFormatHelpers.findBuiltInFormat(formatId).orElse(null) : formatCode;
    }
}
