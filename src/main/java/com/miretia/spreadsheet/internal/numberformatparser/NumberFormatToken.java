package com.miretia.spreadsheet.internal.numberformatparser;

/**
 * One number format token: its type and, for most types, its text.
 */
public final class NumberFormatToken {
    private final TokenType type;
    private final String text;

    public NumberFormatToken(TokenType type) {
        this(type, null);
    }

    public NumberFormatToken(TokenType type, String text) {
        this.type = type;
        this.text = text;
    }

    public TokenType getType() {
        return type;
    }

    /**
     * Null for TEXT_IDENTITY, LIST_BREAK and ERROR.
     */
    public String getText() {
        return text;
    }
}
