/*
 * Ignores the value and returns the FILL_COLUMN marker when fill is set, otherwise an empty
 * string; format never reads the stored text.
 */
package com.miretia.spreadsheet.internal.numberformatparser.zza;

public class FillColumnFormatter implements ValueFormatter {
    public static final String FILL_COLUMN = "{{FILL_COLUMN}}";

    private final String text;
    private final boolean fill;

    public FillColumnFormatter(String text, boolean fill) {
        this.text = text;
        this.fill = fill;
    }

    @Override
    public String format(Object value) {
        return fill ? FILL_COLUMN : "";
    }
}
