package com.miretia.spreadsheet.internal.numberformatparser.zza;

import com.miretia.spreadsheet.internal.numberformatparser.FormatEngine;

public final class TextFormatter implements ValueFormatter {
    /**
     * This is a stateless shared instance. It delegates to FormatEngine.formatGeneral.
     */
    public static final TextFormatter INSTANCE = new TextFormatter();

    private TextFormatter() {
    }

    @Override
    public String format(Object value) {
        return FormatEngine.formatGeneral(value);
    }
}
