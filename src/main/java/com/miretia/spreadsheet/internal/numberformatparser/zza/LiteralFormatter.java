/*
 * Returns the same fixed string for every value and ignores the argument; the constructor rejects
 * null with NullPointerException, and only the constructor sets the field, so format never returns
 * null.
 */
package com.miretia.spreadsheet.internal.numberformatparser.zza;

public final class LiteralFormatter implements ValueFormatter {

    private String value;

    public String getValue() {
        return this.value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    public LiteralFormatter(String value) {
        if (value == null) {
            throw new NullPointerException("value");
        }

        setValue(value);
    }

    @Override
    public String format(Object value) {
        return getValue();
    }
}
