package com.miretia.spreadsheet.internal.numberformatparser;

import com.miretia.internal.core.StringHelpers;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.numberformatparser.zza.DateFormatter;
import com.miretia.spreadsheet.internal.numberformatparser.zza.GeneralFormatter;
import com.miretia.spreadsheet.internal.numberformatparser.zza.LiteralFormatter;
import com.miretia.spreadsheet.internal.numberformatparser.zza.NumberFormatter;
import com.miretia.spreadsheet.internal.numberformatparser.zza.TextFormatter;
import com.miretia.spreadsheet.internal.numberformatparser.zza.ValueFormatter;
import com.miretia.spreadsheet.internal.zzax;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Formats a value with a number format, as the TEXT function does: the format is tokenized, split
 * into sections, and the chosen section's tokens are turned into formatters whose outputs are
 * joined.
 */
public final class NumberFormatting {

    private NumberFormatting() {
    }

    public static Object format(Object value, String format, boolean use1904) {
        if (StringHelpers.isNullOrEmpty(format))
            return "";
        // The tokenizer rejects "General", so it is handled first.
        if (format.equalsIgnoreCase("General"))
            return GeneralFormatter.INSTANCE.format(value);

        List<List<NumberFormatToken>> sections = new ArrayList<>();
        sections.add(new ArrayList<>());
        for (NumberFormatToken token : new NumberFormatTokenizer().parse(format)) {
            if (token.getType() == TokenType.ERROR)
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid number format.");
            if (token.getType() == TokenType.LIST_BREAK)
                sections.add(new ArrayList<>());
            else
                sections.get(sections.size() - 1).add(token);
        }
        if (sections.size() > 4)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Too many number format sections.");

        // Text that reads as a number is formatted as that number, a date as its serial and an
        // empty value as 0.
        Object data = value != null ? value : 0d;
        if (data instanceof LocalDateTime)
            data = zzax.toSerial((LocalDateTime) data, use1904);
        if (data instanceof String) {
            try {
                data = new BigDecimal(((String) data).trim()).doubleValue();
            } catch (NumberFormatException e) {
                // Stays text.
            }
        }

        if (!(data instanceof Number)) {
            // Text goes to the fourth section, or to a single section that shows it with '@'.
            String text = FormatEngine.formatGeneral(data);
            List<NumberFormatToken> textSection = sections.size() == 4 ? sections.get(3)
                    : sections.size() == 1 && hasType(sections.get(0), TokenType.TEXT_IDENTITY) ? sections.get(0) : null;
            return textSection == null ? text : join(build(textSection, false, use1904), text, "");
        }

        double number = ((Number) data).doubleValue();
        int numberSections = sections.size() == 4 ? 3 : sections.size();
        int index = 0;
        boolean negativeSection = false;
        boolean hasConditions = false;
        for (int i = 0; i < numberSections; i++)
            hasConditions |= condition(sections.get(i)) != null;
        if (hasConditions) {
            // The first section whose condition holds, or that has none; else the last one.
            index = numberSections - 1;
            for (int i = 0; i < numberSections; i++) {
                String condition = condition(sections.get(i));
                if (condition == null || matches(condition, number)) {
                    index = i;
                    break;
                }
            }
        } else if (number < 0 && numberSections > 1) {
            index = 1;
            negativeSection = true;
        } else if (number == 0 && numberSections > 2) {
            index = 2;
        }

        List<NumberFormatToken> section = sections.get(index);
        // A negative section writes its own signs, so its number formatters drop the minus. Any
        // other section shows a minus in front of everything.
        String sign = number < 0 && !negativeSection ? "-" : "";
        Object formatted = negativeSection ? number : Math.abs(number);
        if (hasType(section, TokenType.DATE_TIME))
            formatted = zzax.fromSerial((Double) formatted, use1904);
        return join(build(section, negativeSection, use1904), formatted, sign);
    }

    private static String join(List<ValueFormatter> formatters, Object value, String prefix) {
        StringBuilder result = new StringBuilder(prefix);
        for (ValueFormatter formatter : formatters)
            result.append(formatter.format(value));
        return result.toString();
    }

    private static boolean hasType(List<NumberFormatToken> tokens, TokenType type) {
        for (NumberFormatToken token : tokens)
            if (token.getType() == type)
                return true;
        return false;
    }

    private static String condition(List<NumberFormatToken> tokens) {
        for (NumberFormatToken token : tokens)
            if (token.getType() == TokenType.CONDITION)
                return token.getText();
        return null;
    }

    /**
     * A condition such as "<0", ">=100", "<>5" or "=0".
     */
    private static boolean matches(String condition, double number) {
        int length = condition.startsWith("<=") || condition.startsWith(">=") || condition.startsWith("<>") ? 2 : 1;
        double operand;
        try {
            operand = Double.parseDouble(condition.substring(length).trim());
        } catch (NumberFormatException e) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid condition: " + condition);
        }
        switch (condition.substring(0, length)) {
            case "<": return number < operand;
            case ">": return number > operand;
            case "=": return number == operand;
            case "<=": return number <= operand;
            case ">=": return number >= operand;
            default: return number != operand;
        }
    }

    /**
     * Turns the tokens of one section into formatters. A section with date/time tokens becomes
     * one DateFormatter (split only around "a/p"); otherwise each token gets its own formatter.
     */
    private static List<ValueFormatter> build(List<NumberFormatToken> tokens, boolean negativeSection, boolean use1904) {
        return hasType(tokens, TokenType.DATE_TIME) ? buildDate(tokens, use1904) : buildNumber(tokens, negativeSection);
    }

    private static List<ValueFormatter> buildNumber(List<NumberFormatToken> tokens, boolean negativeSection) {
        List<ValueFormatter> formatters = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            NumberFormatToken token = tokens.get(i);
            switch (token.getType()) {
                case TEXT:
                    formatters.add(new LiteralFormatter(token.getText()));
                    break;
                case TEXT_IDENTITY:
                    formatters.add(TextFormatter.INSTANCE);
                    break;
                case LOCALE:
                    String symbol = localeSymbol(token.getText());
                    if (!symbol.isEmpty())
                        formatters.add(new LiteralFormatter(symbol));
                    break;
                case NUMBER:
                    // Text between two numbers joins them into one pattern, so 0"x"0 gives "1x2"
                    // for 12, as 0\x0 does.
                    StringBuilder pattern = new StringBuilder(token.getText());
                    int next = i + 1;
                    while (true) {
                        int end = next;
                        StringBuilder literal = new StringBuilder();
                        while (end < tokens.size() && tokens.get(end).getType() == TokenType.TEXT)
                            literal.append(tokens.get(end++).getText());
                        if (end == next || end == tokens.size() || tokens.get(end).getType() != TokenType.NUMBER)
                            break;
                        pattern.append('\'').append(literal).append('\'').append(tokens.get(end).getText());
                        next = end + 1;
                    }
                    i = next - 1;
                    formatters.add(new NumberFormatter(pattern.toString(), false, false, negativeSection));
                    break;
                default:
                    // Colours are not shown; conditions were used to pick the section.
                    break;
            }
        }
        return formatters;
    }

    private static List<ValueFormatter> buildDate(List<NumberFormatToken> section, boolean use1904) {
        // Elapsed tokens keep the case they were written in ("[H]"); the formatters replace only
        // lower-case ones.
        List<NumberFormatToken> tokens = new ArrayList<>();
        for (NumberFormatToken token : section)
            tokens.add(token.getType() == TokenType.DATE_TIME
                    ? new NumberFormatToken(TokenType.DATE_TIME, token.getText().toLowerCase(Locale.ROOT)) : token);

        boolean amPm = false;
        boolean elapsed = false;
        int precision = 0;
        List<Integer> dateTokens = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            NumberFormatToken token = tokens.get(i);
            if (token.getType() == TokenType.DATE_TIME) {
                dateTokens.add(i);
                amPm |= token.getText().startsWith("a");
                elapsed |= token.getText().startsWith("[");
            } else if (isSubSecond(tokens, i)) {
                precision = token.getText().length();
            }
        }

        List<ValueFormatter> formatters = new ArrayList<>();
        StringBuilder pattern = new StringBuilder();
        // Literal text is collected and quoted once, since two quoted pieces side by side would
        // read as an escaped quote.
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            NumberFormatToken token = tokens.get(i);
            String text = token.getText();
            switch (token.getType()) {
                case DATE_TIME:
                    pattern.append(quote(literal.toString()));
                    literal.setLength(0);
                    if (text.equals("a/p")) {
                        addDateFormatter(formatters, pattern, use1904, elapsed, precision);
                        formatters.add(v -> v instanceof LocalDateTime && ((LocalDateTime) v).getHour() >= 12 ? "P" : "A");
                    } else {
                        int at = dateTokens.indexOf(i);
                        String previous = at > 0 ? tokens.get(dateTokens.get(at - 1)).getText() : "";
                        String following = at + 1 < dateTokens.size() ? tokens.get(dateTokens.get(at + 1)).getText() : "";
                        pattern.append(datePattern(text, previous, following, amPm));
                    }
                    break;
                case NUMBER:
                    if (isSubSecond(tokens, i)) {
                        pattern.append(quote(literal.toString())).append("S".repeat(text.length()));
                        literal.setLength(0);
                    } else {
                        literal.append(text);
                    }
                    break;
                case TEXT:
                    literal.append(text);
                    break;
                case LOCALE:
                    literal.append(localeSymbol(text));
                    break;
                default:
                    break;
            }
        }
        pattern.append(quote(literal.toString()));
        addDateFormatter(formatters, pattern, use1904, elapsed, precision);
        return formatters;
    }

    private static void addDateFormatter(List<ValueFormatter> formatters, StringBuilder pattern, boolean use1904,
            boolean elapsed, int precision) {
        if (pattern.length() > 0)
            formatters.add(new DateFormatter(pattern.toString(), null, use1904, elapsed, precision));
        pattern.setLength(0);
    }

    /**
     * Zeros right after "ss." are fractions of a second ("ss.00").
     */
    private static boolean isSubSecond(List<NumberFormatToken> tokens, int index) {
        return index >= 2 && tokens.get(index).getType() == TokenType.NUMBER
                && tokens.get(index).getText().matches("0+")
                && tokens.get(index - 1).getType() == TokenType.TEXT && ".".equals(tokens.get(index - 1).getText())
                && tokens.get(index - 2).getType() == TokenType.DATE_TIME
                && tokens.get(index - 2).getText().replace("[", "").startsWith("s");
    }

    /**
     * Translates one date/time token to DateTimeFormatter letters. "m" is a minute right after an
     * hour or right before a second (literals between do not count), else a month. Elapsed tokens
     * stay as they are for DateFormatter to replace with totals.
     */
    private static String datePattern(String token, String previous, String following, boolean amPm) {
        int length = token.length();
        switch (token.charAt(0)) {
            case '[':
                return token;
            case 'y':
                return length <= 2 ? "yy" : "yyyy";
            case 'd':
                return length <= 2 ? token : length == 3 ? "EEE" : "EEEE";
            case 'h':
                return (amPm ? "h" : "H").repeat(Math.min(length, 2));
            case 's':
                return "s".repeat(Math.min(length, 2));
            case 'm':
                String before = previous.replace("[", "");
                String after = following.replace("[", "");
                if (length <= 2 && (before.startsWith("h") || after.startsWith("s")))
                    return token;
                return "M".repeat(Math.min(length, 5));
            default:
                // "am/pm"
                return "a";
        }
    }

    private static String quote(String text) {
        return text.isEmpty() ? "" : "'" + text.replace("'", "''") + "'";
    }

    /**
     * "[$EUR-407]" gives "EUR"; "[$-409]" gives nothing.
     */
    private static String localeSymbol(String locale) {
        int hyphen = locale.indexOf('-');
        return hyphen < 0 ? locale : locale.substring(0, hyphen);
    }
}
