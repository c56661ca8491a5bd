/*
 * Splits a spreadsheet number-format string into a flat list of tokens using a state machine
 * driven one character at a time. In the start state, parseStateChar either emits a one-character
 * token at once or switches to a multi-character state and seeds the shared buffer. Those states
 * collect characters until one ends the token, then emit it, clear the buffer and return to the
 * start state. At the end of input, finish flushes whatever is pending. Malformed input leaves the
 * machine in ERROR, which ignores the rest of the string and adds one trailing ERROR token.
 */
package com.miretia.spreadsheet.internal.numberformatparser;

import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.core.collections.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/// <summary>
/// Provides functionality for tokenizing number format into list of tokens.
/// </summary>
public final class NumberFormatTokenizer {

    /**
     * Collects the characters of the multi-character token being read; every state shares it, and
     * it is emptied whenever a token is emitted.
     */
    private final StringBuilder buffer = new StringBuilder();
    /**
     * Current state of the machine; parse resets both fields at the start of each call, so one
     * instance handles one parse at a time.
     */
    private ParserState state = ParserState.STATE;

    public Iterable<NumberFormatToken> parse(String numberFormat) {
        List<NumberFormatToken> tokens = Lists.newList();
        // Null or empty input returns an empty list without touching the state or buffer.
        if (StringHelpers.isNullOrEmpty(numberFormat))
            return tokens;

        state = ParserState.STATE;
        buffer.setLength(0);
        // When set, a ',' or '.' read in the start state becomes text rather than the start of a
        // number.
        boolean isDateTime = false;

        for (char c : numberFormat.toCharArray()) {
            // ERROR has no case here, so once it is entered every remaining character is ignored.
            switch (state) {
                case STATE:
                    isDateTime = parseInState(c, isDateTime, tokens);
                    break;
                case PARSING_STRING:
                    Optional<NumberFormatToken> stringToken = parseStringChar(c);
                    if (stringToken.isPresent())
                        tokens.add(stringToken.get());
                    break;
                case PARSING_CHAR_AFTER_ESCAPE:
                    tokens.add(charAfterEscape(c));
                    break;
                case SKIP_WIDTH_OF_THE_CHAR:
                    tokens.add(skipWidthToken());
                    break;
                case FILL_COLUMN_WITH_THE_CHAR:
                    fillColumn();
                    break;
                case PARSING_NUMBER:
                    Optional<NumberFormatToken> number = parseNumberChar(c);
                    if (number.isPresent()) {
                        tokens.add(number.get());
                        // The character that ended the number is not part of it, so after the
                        // NUMBER token is added that same character is read again from the start
                        // state; e.g. "0.0)" gives NUMBER "0.0" and then TEXT ")".
                        isDateTime = parseInState(c, isDateTime, tokens);
                    }
                    break;
                case PARSING_CHAR_AFTER_ESCAPE_INSIDE_NUMBER:
                    // An escaped character inside a number is kept in the number pattern wrapped
                    // in single quotes, e.g. "#\x" builds the buffer "#'x'", and reading continues
                    // in the number.
                    buffer.append(String.format("'%1$s'", c));
                    state = ParserState.PARSING_NUMBER;
                    break;
                case PARSING_INSIDE_BRACKETS:
                    Optional<NumberFormatToken> content = parseBracketChar(c);
                    if (content.isPresent())
                        tokens.add(content.get());
                    break;
                case PARSING_DATE_TIME:
                    Optional<NumberFormatToken> dateTime = parseDateTimeChar(c);
                    if (dateTime.isPresent()) {
                        tokens.add(dateTime.get());
                        // The character that broke the run of repeated letters is read again with
                        // the date-time flag set, so "h." gives DATE_TIME "h" followed by TEXT "."
                        // instead of starting a number.
                        isDateTime = parseInState(c, true, tokens);
                    }
                    break;
                case PARSING_AM_PM:
                    Optional<NumberFormatToken> amPm = parseAmPmChar(c);
                    if (amPm.isPresent())
                        tokens.add(amPm.get());
                    break;
            }
        }

        // Flushes a number or date-time still pending at the end of the string; any other
        // unfinished state becomes ERROR.
        Optional<NumberFormatToken> lastToken = finish();
        if (lastToken.isPresent()) {
            tokens.add(lastToken.get());
        }
        // Tokens emitted before the failure are kept, and the ERROR token is appended after them.
        if (state == ParserState.ERROR) {
            tokens.add(new NumberFormatToken(TokenType.ERROR));
        }

        return tokens;
    }

    /**
     * Adds the token, if any, for c read in the start state; the returned flag is always false, so
     * the date-time flag lasts for only one re-read.
     */
    private boolean parseInState(char c, boolean isDateTime, List<NumberFormatToken> tokens) {
        Optional<NumberFormatToken> inStateToken = parseStateChar(c, isDateTime);
        if (inStateToken.isPresent())
            tokens.add(inStateToken.get());
        return false;
    }

    private Optional<NumberFormatToken> parseStateChar(char c, boolean isDateTime) {
        // Precondition: each multi-character state clears the buffer before returning to the start
        // state, so nothing can be pending here.
        assert buffer.length() == 0;
        switch (c) {
            case ' ':
            case '(':
            case ')':
            case '{':
            case '}':
            case '<':
            case '>':
            case '=':
            case '-':
            case '+':
            case '^':
            case '€':
            case '$':
            case '&':
            case '~':
            case ':':
            case '/':
            case '!':
            case '\'':
                return Optional.of(new NumberFormatToken(TokenType.TEXT, String.valueOf(c)));
            case '@':
                return Optional.of(new NumberFormatToken(TokenType.TEXT_IDENTITY));
            case ';':
                return Optional.of(new NumberFormatToken(TokenType.LIST_BREAK));
            // A backslash makes the next character a literal TEXT token, '"' collects text up to
            // the closing quote, '_' turns the next character into one space, and '*' drops the
            // next character without a token.
            case '\\':
                state = ParserState.PARSING_CHAR_AFTER_ESCAPE;
                break;
            case '"':
                state = ParserState.PARSING_STRING;
                break;
            case '_':
                state = ParserState.SKIP_WIDTH_OF_THE_CHAR;
                break;
            case '*':
                state = ParserState.FILL_COLUMN_WITH_THE_CHAR;
                break;
            case ',':
            case '.':
                // After a date-time run, ',' and '.' are literal text; otherwise they start a
                // number.
                if (isDateTime) {
                    return Optional.of(new NumberFormatToken(TokenType.TEXT, String.valueOf(c)));
                } else {
                    state = ParserState.PARSING_NUMBER;
                    buffer.append(c);
                    break;
                }
            case '#':
            case '?':
            case '%':
            // Of the digits, only '0' starts a number; '1' to '9' fall to the default case here
            // and set ERROR, though they are accepted once a number has started.
            case '0':
            case 'e':
            case 'E':
                state = ParserState.PARSING_NUMBER;
                buffer.append(c);
                break;
            case '[':
                state = ParserState.PARSING_INSIDE_BRACKETS;
                break;
            case 's':
            case 'S':
            case 'm':
            case 'M':
            case 'H':
            case 'h':
            case 'd':
            case 'D':
            case 'y':
            case 'Y':
                state = ParserState.PARSING_DATE_TIME;
                // Date-time letters are lower-cased so that parseDateTimeChar can compare the
                // following letters case-insensitively against the first one.
                buffer.append(Character.toLowerCase(c));
                break;
            case 'A':
            case 'a':
                state = ParserState.PARSING_AM_PM;
                // An 'a' or 'A' starts an AM/PM marker, stored in lower case; parseAmPmChar then
                // accepts only the spellings that lead to "am/pm" or "a/p".
                buffer.append('a');
                break;
            default:
                // Any other character, including letters not listed above, is invalid in the start
                // state.
                state = ParserState.ERROR;
        }
        return Optional.empty();
    }

    private Optional<NumberFormatToken> parseStringChar(char c) {
        // The closing quote ends the string, and the quotes are not part of the TEXT value; an
        // empty pair gives a TEXT token with an empty value.
        if (c == '"') {
            NumberFormatToken stringToken = new NumberFormatToken(TokenType.TEXT, buffer.toString());
            buffer.setLength(0);
            state = ParserState.STATE;
            return Optional.of(stringToken);
        } else {
            buffer.append(c);
            return Optional.empty();
        }
    }

    private NumberFormatToken charAfterEscape(char c) {
        state = ParserState.STATE;
        return new NumberFormatToken(TokenType.TEXT, String.valueOf(c));
    }

    private NumberFormatToken skipWidthToken() {
        state = ParserState.STATE;
        return new NumberFormatToken(TokenType.TEXT, " ");
    }

    private void fillColumn() {
        // The fill character is skipped.
        state = ParserState.STATE;
    }

    /**
     * Extends the current number with digits, placeholders, signs, separators, spaces, '%' and
     * '/'. Any other character ends the number through finish, which emits it and returns to the
     * start state so that parse can re-read the character.
     */
    private Optional<NumberFormatToken> parseNumberChar(char c) {
        switch (c) {
            case '#':
            case '?':
            case 'e':
            case 'E':
            case '+':
            case '-':
            case ' ':
            case '%':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '/':
            case '.':
            case ',':
                buffer.append(c);
                return Optional.empty();
            case '\\':
                // The escaped character itself is added on the next step by the
                // PARSING_CHAR_AFTER_ESCAPE_INSIDE_NUMBER case of parse.
                state = ParserState.PARSING_CHAR_AFTER_ESCAPE_INSIDE_NUMBER;
                return Optional.empty();
        }

        return finish();
    }

    /**
     * Collects everything up to the first ']' with no nesting; a second '[' is just another
     * content character.
     */
    private Optional<NumberFormatToken> parseBracketChar(char c) {
        if (c == ']') {
            return parseBracketContent(buffer.toString());
        } else {
            buffer.append(c);
            return Optional.empty();
        }
    }

    /**
     * Color names and elapsed h/m/s codes are matched case-insensitively; otherwise the first
     * character picks a condition or a locale. For example, "[Red]" gives COLOR "Red" with its
     * case kept, "[>100]" gives CONDITION ">100", and "[$abc]" gives LOCALE "abc".
     */
    private Optional<NumberFormatToken> parseBracketContent(String buffer) {
        Optional<NumberFormatToken> contentToken = Optional.empty();

        switch (buffer.toUpperCase(Locale.ROOT)) {
            case "RED":
            case "GREEN":
            case "BLUE":
            case "WHITE":
            case "CYAN":
            case "MAGENTA":
            case "YELLOW":
            case "BLACK":
                contentToken = Optional.of(new NumberFormatToken(TokenType.COLOR, buffer));
                break;
            case "H":
            case "HH":
            case "M":
            case "MM":
            case "S":
            case "SS":
                // Elapsed-time codes keep their brackets, so a DATE_TIME "[h]" stays distinct from
                // a plain "h".
                contentToken = Optional.of(new NumberFormatToken(TokenType.DATE_TIME, "[" + buffer + "]"));
                break;
            default:
                // Empty brackets match nothing and end in ERROR.
                if (buffer.length() > 0) {
                    switch (buffer.charAt(0)) {
                        case '<':
                        case '>':
                        case '=':
                            contentToken = Optional.of(new NumberFormatToken(TokenType.CONDITION, buffer));
                            break;
                        case '$':
                            contentToken = Optional.of(new NumberFormatToken(TokenType.LOCALE, buffer.substring(1)));
                            break;
                    }
                }
                break;
        }

        if (contentToken.isPresent()) {
            this.buffer.setLength(0);
            this.state = ParserState.STATE;
        } else {
            // Unrecognized content leaves the buffer filled, but ERROR ignores all further input
            // and the next parse clears the buffer.
            this.state = ParserState.ERROR;
        }

        return contentToken;
    }

    /**
     * Extends a run of the same date-time letter in either case, e.g. "hH" becomes "hh"; a
     * different character flushes the run, and parse re-reads that character.
     */
    private Optional<NumberFormatToken> parseDateTimeChar(char c) {
        char lower = Character.toLowerCase(c);

        if (lower == this.buffer.charAt(0)) {
            this.buffer.append(lower);
            return Optional.empty();
        }

        return Optional.of(flushDateTime());
    }

    private NumberFormatToken flushDateTime() {
        NumberFormatToken dateTimeToken = new NumberFormatToken(TokenType.DATE_TIME, buffer.toString());
        buffer.setLength(0);
        state = ParserState.STATE;
        return dateTimeToken;
    }

    /**
     * Walks the fixed spellings against the last buffered character: "a", "am", "am/", "am/p",
     * then 'm' completes "am/pm", while "a/" followed by 'p' completes "a/p" because the buffer is
     * only two long. Any other character sets ERROR.
     */
    private Optional<NumberFormatToken> parseAmPmChar(char c) {
        char lower = Character.toLowerCase(c);
        char last = buffer.charAt(buffer.length() - 1);

        switch (lower) {
            case 'm':
                if (last == 'a') {
                    buffer.append(lower);
                    return Optional.empty();
                } else if (last == 'p') {
                    return finishAmPm('m');
                }
                break;
            case '/':
                if (last == 'a' || last == 'm') {
                    buffer.append(lower);
                    return Optional.empty();
                }
                break;
            case 'p':
                if (last == '/') {
                    if (buffer.length() == 2) {
                        return finishAmPm('p');
                    } else {
                        buffer.append(lower);
                        return Optional.empty();
                    }
                }
        }

        state = ParserState.ERROR;
        return Optional.empty();
    }

    private Optional<NumberFormatToken> finishAmPm(char c) {
        buffer.append(c);
        String amPm = buffer.toString();
        buffer.setLength(0);

        // Input is lower-cased as it is read, so "AM/PM" and "A/P" also match and are emitted in
        // lower case.
        if (!"am/pm".equals(amPm) && !"a/p".equals(amPm)) {
            state = ParserState.ERROR;
            return Optional.empty();
        }

        NumberFormatToken amPmToken = new NumberFormatToken(TokenType.DATE_TIME, amPm);
        state = ParserState.STATE;
        return Optional.of(amPmToken);
    }

    /**
     * Closes whatever token is pending when input ends or when parseNumberChar hits a character
     * that ends a number. Unclosed strings and brackets, a trailing '\', '_' or '*' with no
     * following character, and an unfinished AM/PM marker all fall to the default case and become
     * ERROR.
     */
    private Optional<NumberFormatToken> finish() {
        Optional<NumberFormatToken> lastToken = Optional.empty();

        switch (state) {
            case STATE:
                // This cannot normally happen, since the start state never holds buffered
                // characters.
                if (buffer.length() > 0)
                    state = ParserState.ERROR;
                break;
            case PARSING_NUMBER:
                if (buffer.length() == 0) {
                    state = ParserState.ERROR;
                } else {
                    NumberFormatToken numberToken = new NumberFormatToken(TokenType.NUMBER, buffer.toString());
                    buffer.setLength(0);
                    state = ParserState.STATE;
                    lastToken = Optional.of(numberToken);
                }
                break;
            case PARSING_DATE_TIME:
                lastToken = Optional.of(flushDateTime());
                break;
            default:
                state = ParserState.ERROR;
        }

        return lastToken;
    }
}
