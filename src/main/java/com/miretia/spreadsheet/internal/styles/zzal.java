package com.miretia.spreadsheet.internal.styles;

import java.util.Optional;

/**
 * A number format: a built-in format id, or a custom format code without an id.
 */
public final class zzal {
    private final Integer formatId;
    private final String formatCode;

    public zzal(int formatId) {
        this.formatId = formatId;
        this.formatCode = null;
    }

    public zzal(String formatCode) {
        this.formatId = null;
        this.formatCode = formatCode;
    }

    /**
     * The built-in id, or empty for a custom code.
     */
    public Optional<Integer> zzaInternal() {
        return Optional.ofNullable(formatId);
    }

    /**
     * The custom code; null for a built-in id.
     */
    public String zzbInternal() {
        return formatCode;
    }

    /**
     * The code of the format: the shared table's code for a built-in id (null for ids without
     * one, such as 0), else the custom code.
     */
    public String zzcInternal() {
        return formatId != null ? NumberFormatHelpers.findBuiltInFormat(formatId).orElse(null) : formatCode;
    }
}
