/*
 * Checks how the number-format tokenizer splits format strings into typed tokens, how it reports
 * an error token, and that one instance can be reused after an error.
 */
package com.miretia.spreadsheet.internal.numberformatparser;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NumberFormatTokenizerTest {

    /**
     * Each token is rendered as its type name, plus a space and its text when it has text, so a
     * whole token list compares as one list of strings.
     */
    private static List<String> tokens(NumberFormatTokenizer tokenizer, String format) {
        List<String> result = new ArrayList<>();
        for (NumberFormatToken token : tokenizer.parse(format))
            result.add(token.getText() == null ? token.getType().name() : token.getType() + " " + token.getText());
        return result;
    }

    @Test
    void parsesSectionsAndReportsErrors() {
        NumberFormatTokenizer tokenizer = new NumberFormatTokenizer();
        // The "_)" pad becomes one space of text, and ";" becomes a LIST_BREAK between sections.
        assertEquals(List.of("TEXT $", "NUMBER #,##0", "TEXT  ", "LIST_BREAK", "TEXT (", "TEXT $", "NUMBER #,##0", "TEXT )"),
                tokens(tokenizer, "$#,##0_);($#,##0)"));
        assertEquals(List.of("NUMBER 0.00", "ERROR"), tokens(tokenizer, "0.00["));
        // The same instance starts afresh after an error.
        assertEquals(List.of("COLOR Red", "DATE_TIME [H]", "TEXT :", "DATE_TIME mm", "TEXT .", "NUMBER 0"),
                tokens(tokenizer, "[Red][H]:mm.0"));
        // An escaped character stays inside the number token in quotes, "@" carries no text, and
        // AM/PM comes out lowercased.
        assertEquals(List.of("NUMBER 0'-'0", "TEXT x", "TEXT_IDENTITY", "LOCALE \u20AC-407", "CONDITION <5", "DATE_TIME am/pm"),
                tokens(tokenizer, "0\\-0\"x\"@[$\u20AC-407][<5]AM/PM"));
        // The tokenizer yields ERROR for "General", although NumberFormatting.format accepts it.
        assertEquals(List.of("ERROR"), tokens(tokenizer, "General"));
    }
}
