/*
 * Mutable pair of integer-part and fraction-part digit counts, filled by NumberFormatter's two
 * counting passes.
 */
package com.miretia.spreadsheet.internal.numberformatparser.zza;

class DigitCounts {
    int integerDigits;
    int fractionDigits;

    public DigitCounts(int integerDigits, int fractionDigits) {
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;
    }
}
