package com.miretia.spreadsheet.internal.numberformatparser.zza;

import com.miretia.spreadsheet.internal.numberformatparser.FormatEngine;

public final class GeneralFormatter implements ValueFormatter {
    /**
     * This is a stateless shared instance. It uses the same one-argument FormatEngine.formatGeneral
     * call as TextFormatter.
     */
    public static final GeneralFormatter INSTANCE = new GeneralFormatter();

    private GeneralFormatter() {
    }

    @Override
    public String format(Object value) {
        return FormatEngine.formatGeneral(value);
    }
}
