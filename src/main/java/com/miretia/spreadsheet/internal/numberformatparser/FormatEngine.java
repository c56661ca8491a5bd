package com.miretia.spreadsheet.internal.numberformatparser;

import com.miretia.internal.core.StringHelpers;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Formatting engine behind the formatters. Number patterns use the number format characters
 * ("0", "#", "?", ",", ".", "%", "E+", "E-") with literal text between single quotes; sections are
 * separated by ';'. Dates use DateTimeFormatter patterns. Numbers round half up.
 */
public final class FormatEngine {

    private FormatEngine() {
    }

    /**
     * General format: text as is, TRUE/FALSE, numbers with up to 15 significant digits.
     */
    public static String formatGeneral(Object value) {
        if (value == null)
            return "";
        if (value instanceof String)
            return (String) value;
        if (value instanceof Boolean)
            return (Boolean) value ? "TRUE" : "FALSE";
        if (value instanceof Number)
            return formatGeneral(((Number) value).doubleValue());
        return value.toString();
    }

    /**
     * Formats a date with a DateTimeFormatter pattern or a number with a number pattern. Other
     * values are formatted as General. A null locale means the default locale.
     */
    public static String format(Object data, String format, Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        if (data instanceof LocalDateTime)
            return DateTimeFormatter.ofPattern(format, locale).format((LocalDateTime) data);
        if (data instanceof Number) {
            double value = ((Number) data).doubleValue();
            List<String> sections = splitSections(format);
            int index = selectSection(sections, value);
            String text = formatSection(Math.abs(value), sections.get(index), DecimalFormatSymbols.getInstance(locale));
            // Only the first section shows a minus sign; a negative section is written without one.
            return value < 0 && index == 0 ? "-" + text : text;
        }
        return formatGeneral(data);
    }

    /**
     * Formats a number as a fraction ("# ?/?", "?/?", "# ??/??", "# ?/8"). With a whole-number
     * part before the numerator the fraction is mixed, otherwise improper. The denominator is the
     * fixed one, or the closest fraction whose denominator has at most as many digits as the
     * format's placeholders.
     */
    public static String formatFraction(Object data, String format, Locale locale) {
        if (!(data instanceof Number))
            return formatGeneral(data);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale != null ? locale : Locale.getDefault());
        double value = ((Number) data).doubleValue();
        List<String> sections = splitSections(format);
        int index = selectSection(sections, value);
        String section = sections.get(index);
        String sign = value < 0 && index == 0 ? "-" : "";
        // The "f; f" form leaves a space in front of the second section.
        if (index > 0 && section.startsWith(" "))
            section = section.substring(1);

        int slash = section.indexOf('/');
        String left = section.substring(0, slash);
        String right = section.substring(slash + 1);
        int numeratorStart = left.length();
        while (numeratorStart > 0 && isPlaceholder(left.charAt(numeratorStart - 1)))
            numeratorStart--;
        String wholeFormat = left.substring(0, numeratorStart);
        String numeratorFormat = left.substring(numeratorStart);
        int denominatorEnd = 0;
        while (denominatorEnd < right.length()
                && (isPlaceholder(right.charAt(denominatorEnd)) || Character.isDigit(right.charAt(denominatorEnd))))
            denominatorEnd++;
        String denominatorFormat = right.substring(0, denominatorEnd);
        String suffix = right.substring(denominatorEnd);
        boolean mixed = wholeFormat.chars().anyMatch(c -> isPlaceholder((char) c));

        double x = Math.abs(value);
        long whole = mixed ? (long) Math.floor(x) : 0;
        double fraction = x - whole;
        long numerator;
        long denominator;
        if (denominatorFormat.matches("[1-9][0-9]*")) {
            denominator = Long.parseLong(denominatorFormat);
            numerator = Math.round(fraction * denominator);
        } else {
            long maxDenominator = (long) Math.pow(10, Math.max(denominatorFormat.length(), 1)) - 1;
            denominator = 1;
            numerator = Math.round(fraction);
            double bestError = Math.abs(fraction - numerator);
            for (long d = 2; d <= maxDenominator && bestError > 0; d++) {
                long n = Math.round(fraction * d);
                double error = Math.abs(fraction - (double) n / d);
                if (error < bestError) {
                    bestError = error;
                    numerator = n;
                    denominator = d;
                }
            }
        }
        if (mixed && numerator == denominator) {
            whole++;
            numerator = 0;
        }

        if (mixed && numerator == 0) {
            String wholeText = formatSection(whole, wholeFormat.trim(), symbols);
            return sign + (wholeText.isEmpty() ? "0" : wholeText) + suffix;
        }
        String wholeText = mixed ? formatSection(whole, wholeFormat, symbols) : "";
        return sign + wholeText
                + StringHelpers.padLeft(String.valueOf(numerator), numeratorFormat.length()) + "/"
                + StringHelpers.padRight(String.valueOf(denominator), denominatorFormat.length()) + suffix;
    }

    private static String formatGeneral(double value) {
        if (value == 0)
            return "0";
        BigDecimal rounded = BigDecimal.valueOf(value).round(new MathContext(15, RoundingMode.HALF_UP)).stripTrailingZeros();
        double abs = Math.abs(rounded.doubleValue());
        if (abs < 1e15 && abs >= 1e-9)
            return rounded.toPlainString();
        // Very large or small values are written like 1.23E+15.
        int exponent = rounded.precision() - rounded.scale() - 1;
        String mantissa = rounded.movePointLeft(exponent).stripTrailingZeros().toPlainString();
        return mantissa + "E" + (exponent < 0 ? "-" : "+") + String.format(Locale.ROOT, "%02d", Math.abs(exponent));
    }

    /**
     * Positive/only section first, then negative, then zero.
     */
    private static int selectSection(List<String> sections, double value) {
        if (value < 0 && sections.size() > 1)
            return 1;
        if (value == 0 && sections.size() > 2)
            return 2;
        return 0;
    }

    /**
     * Splits at ';' outside single-quoted literals.
     */
    private static List<String> splitSections(String format) {
        List<String> sections = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            else if (c == ';' && !quoted) {
                sections.add(format.substring(start, i));
                start = i + 1;
            }
        }
        sections.add(format.substring(start));
        return sections;
    }

    private static boolean isPlaceholder(char c) {
        return c == '0' || c == '#' || c == '?';
    }

    /**
     * Formats a non-negative value with one number section. The section is read into integer,
     * fraction and exponent parts, each a list of placeholders (Character) and literals (String).
     */
    private static String formatSection(double value, String section, DecimalFormatSymbols symbols) {
        List<List<Object>> parts = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        int part = 0;
        boolean hasPoint = false;
        boolean grouping = false;
        boolean integerHasPlaceholder = false;
        int pendingCommas = 0;
        int scaleCommas = 0;
        int percents = 0;
        String exponentMark = null;

        for (int i = 0; i < section.length(); i++) {
            char c = section.charAt(i);
            if (c == '\'') {
                int end = section.indexOf('\'', i + 1);
                if (end < 0)
                    end = section.length();
                parts.get(part).add(section.substring(i + 1, end));
                i = end;
            } else if (isPlaceholder(c)) {
                // A comma between integer placeholders turns on grouping.
                if (pendingCommas > 0 && part == 0 && integerHasPlaceholder)
                    grouping = true;
                pendingCommas = 0;
                integerHasPlaceholder |= part == 0;
                parts.get(part).add(c);
            } else if (c == ',' && part < 2) {
                pendingCommas++;
            } else if (c == '.' && part == 0) {
                // Commas right before the point scale by 1000 each, as trailing ones do.
                scaleCommas += pendingCommas;
                pendingCommas = 0;
                hasPoint = true;
                part = 1;
            } else if ((c == 'E' || c == 'e') && part < 2 && i + 1 < section.length()
                    && (section.charAt(i + 1) == '+' || section.charAt(i + 1) == '-')) {
                scaleCommas += pendingCommas;
                pendingCommas = 0;
                exponentMark = section.substring(i, i + 2);
                part = 2;
                i++;
            } else {
                if (c == '%')
                    percents++;
                parts.get(part).add(String.valueOf(c));
            }
        }
        scaleCommas += pendingCommas;

        BigDecimal number = BigDecimal.valueOf(value).movePointRight(2 * percents - 3 * scaleCommas);
        int fractionPlaces = countPlaceholders(parts.get(1));
        String exponentText = "";
        if (exponentMark != null) {
            int integerPlaces = Math.max(countPlaceholders(parts.get(0)), 1);
            // With '#' among several integer placeholders the exponent is a multiple of their
            // count (engineering form, "##0.0E+0"); otherwise the integer part is filled.
            int step = integerPlaces > 1 && parts.get(0).contains('#') ? integerPlaces : 1;
            int exponent = 0;
            if (number.signum() != 0) {
                int magnitude = number.precision() - number.scale() - 1;
                exponent = step > 1 ? Math.floorDiv(magnitude, step) * step : magnitude - (integerPlaces - 1);
            }
            BigDecimal mantissa = number.movePointLeft(exponent).setScale(fractionPlaces, RoundingMode.HALF_UP);
            // Rounding can add a digit (9.99 to 10.0); the exponent then moves up one step.
            if (mantissa.compareTo(BigDecimal.TEN.pow(step > 1 ? step : integerPlaces)) >= 0) {
                exponent += step;
                mantissa = number.movePointLeft(exponent).setScale(fractionPlaces, RoundingMode.HALF_UP);
            }
            number = mantissa;
            String digits = exponent == 0 ? "" : String.valueOf(Math.abs(exponent));
            exponentText = exponentMark.charAt(0) + (exponent < 0 ? "-" : exponentMark.charAt(1) == '+' ? "+" : "")
                    + fillInteger(parts.get(2), digits, false, ',');
        }

        String plain = number.setScale(fractionPlaces, RoundingMode.HALF_UP).toPlainString();
        int point = plain.indexOf('.');
        String integerDigits = point < 0 ? plain : plain.substring(0, point);
        String fractionDigits = point < 0 ? "" : plain.substring(point + 1);
        if (integerDigits.equals("0"))
            integerDigits = "";

        return fillInteger(parts.get(0), integerDigits, grouping, symbols.getGroupingSeparator())
                + (hasPoint ? String.valueOf(symbols.getDecimalSeparator()) : "")
                + fillFraction(parts.get(1), fractionDigits)
                + exponentText;
    }

    private static int countPlaceholders(List<Object> items) {
        int count = 0;
        for (Object item : items)
            if (item instanceof Character)
                count++;
        return count;
    }

    /**
     * Fills placeholders from the right. The leftmost placeholder also takes every remaining
     * digit. Without a digit, '0' shows 0, '?' a space and '#' nothing.
     */
    private static String fillInteger(List<Object> items, String digits, boolean grouping, char separator) {
        StringBuilder out = new StringBuilder();
        int leftmost = -1;
        for (int i = 0; i < items.size() && leftmost < 0; i++)
            if (items.get(i) instanceof Character)
                leftmost = i;
        int next = digits.length();
        int written = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof String) {
                out.insert(0, (String) item);
                continue;
            }
            char placeholder = (Character) item;
            if (next > 0 || placeholder == '0') {
                if (grouping && written > 0 && written % 3 == 0)
                    out.insert(0, separator);
                out.insert(0, next > 0 ? digits.charAt(--next) : '0');
                written++;
            } else if (placeholder == '?') {
                out.insert(0, ' ');
            }
            while (i == leftmost && next > 0) {
                if (grouping && written % 3 == 0)
                    out.insert(0, separator);
                out.insert(0, digits.charAt(--next));
                written++;
            }
        }
        return out.toString();
    }

    /**
     * Fills placeholders from the left. Trailing zeros are dropped for '#' and shown as spaces
     * for '?'.
     */
    private static String fillFraction(List<Object> items, String digits) {
        int last = -1;
        int index = 0;
        for (Object item : items) {
            if (item instanceof Character) {
                if (digits.charAt(index) != '0' || (Character) item == '0')
                    last = index;
                index++;
            }
        }
        StringBuilder out = new StringBuilder();
        index = 0;
        for (Object item : items) {
            if (item instanceof String) {
                out.append((String) item);
                continue;
            }
            char placeholder = (Character) item;
            if (index <= last)
                out.append(digits.charAt(index));
            else if (placeholder == '?')
                out.append(' ');
            index++;
        }
        return out.toString();
    }
}
