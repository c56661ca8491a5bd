/*
 * Implements spreadsheet text functions as static handlers. Each handler takes the argument
 * expressions and an evaluation context, evaluates only the arguments it needs, and returns text,
 * a number or a comparison result, or throws SpreadsheetCalculationException with VALUE or
 * NOT_AVAILABLE. registerFunctions binds every handler to its formula name in a FunctionTable. A
 * single-byte charset is chosen once at class load and shared by CHAR and CODE. Positions arrive
 * 1-based from formulas and become 0-based Java indexes, and numeric arguments are truncated by
 * casting double to int.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionTable;
import com.miretia.internal.calculationengine.ValueConverter;
import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.core.NumberText;
import com.miretia.internal.core.collections.Sequences;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext;
import com.miretia.spreadsheet.internal.numberformatparser.NumberFormatting;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public final class TextFunctions {
    /**
     * Charset.forName throws for names that are illegal or unsupported by the running JVM; any
     * exception becomes an empty Optional so the static initializer can fall back to the next
     * candidate.
     */
    private static Optional<Charset> tryGetCharset(String name) {
        try {
            return Optional.of(Charset.forName(name));
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

    /**
     * Shared by CHAR and CODE; stays null when neither candidate charset is supported, and both
     * functions then fail with NOT_AVAILABLE instead of using a platform default.
     */
    private static Charset encoding;

    static {
        Optional<Charset> charset;

        // Candidates are tried in order: windows-1252 first, macintosh only if the first is
        // unavailable.
        if ((charset = tryGetCharset("windows-1252")).isPresent()) {
            encoding = charset.get();
        } else if ((charset = tryGetCharset("macintosh")).isPresent()) {
            encoding = charset.get();
        } else {
            encoding = null;
        }
    }

    /**
     * Each name is bound to its handler with the accepted argument counts; one number fixes the
     * count, two give a range, such as 2 to 3 for FIND's optional start position.
     */
    public static void registerFunctions(FunctionTable functions)
    {
        functions.register("CHAR", 1, TextFunctions::charFunction);
        functions.register("CLEAN", 1, TextFunctions::cleanFunction);
        functions.register("CODE", 1, TextFunctions::codeFunction);
        functions.register("CONCATENATE", 1, 255, TextFunctions::concatenateFunction);
        functions.register("CONCAT", 1, 255, TextFunctions::concatFunction);
        functions.register("EXACT", 2, TextFunctions::exactFunction);
        functions.register("FIND", 2, 3, TextFunctions::findFunction);
        functions.register("LEFT", 1, 2, TextFunctions::leftFunction);
        functions.register("LEN", 1, TextFunctions::lenFunction);
        functions.register("LOWER", 1, TextFunctions::lowerFunction);
        functions.register("UPPER", 1, TextFunctions::upperFunction);
        functions.register("MID", 3, TextFunctions::midFunction);
        functions.register("REPLACE", 4, TextFunctions::replaceFunction);
        functions.register("REPT", 2, TextFunctions::reptFunction);
        functions.register("RIGHT", 1, 2, TextFunctions::rightFunction);
        functions.register("SUBSTITUTE", 3, 4, TextFunctions::substituteFunction);
        functions.register("T", 1, TextFunctions::tFunction);
        functions.register("TRIM", 1, TextFunctions::trimFunction);
        functions.register("VALUE", 1, TextFunctions::valueFunction);
        functions.register("TEXT", 2, TextFunctions::textFunction);
        functions.register("TEXTJOIN", 3, 255, TextFunctions::textJoinFunction);
        functions.register("SEARCH", 2, 3, TextFunctions::searchFunction);
        functions.register("DOLLAR", 1, 2, TextFunctions::dollarFunction);
        functions.register("PROPER", 1, TextFunctions::properFunction);
    }

    public static Object charFunction(List<Expression> args, EvaluationContext evalContext) {
        if (encoding == null) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "No encoding is available");
        // The double is truncated to a char, and the byte cast below keeps only its low 8 bits, so
        // 321 becomes 321 - 256 = 65 and decodes the same as 65.
        char c = (char)args.get(0).evaluateToDouble(evalContext);
        return new String(new byte[]{(byte)c}, encoding);
    }

    public static Object cleanFunction(List<Expression> args, EvaluationContext evalContext) {
        StringBuilder sb = new StringBuilder();

        // Every character with code 0 to 31 is dropped; code 127 and all characters above it are
        // kept.
        for (char c : args.get(0).evaluateToText(evalContext).toCharArray()) {
            if (c > 31) sb.append(c);
        }

        return sb.toString();
    }

    public static Object codeFunction(List<Expression> args, EvaluationContext evalContext) {
        if (encoding == null) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "No encoding is available");

        String text = args.get(0).evaluateToText(evalContext);
        if (StringHelpers.isNullOrEmpty(text)) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Parameter cannot be null or empty.");

        // Only the first character is encoded, and only the first byte of its encoding is read;
        // masking with 0xff turns the signed byte into 0 to 255, so byte -128 is returned as 128.
        // String.getBytes substitutes the charset's replacement bytes for unmappable characters.
        return text.substring(0, 1).getBytes(encoding)[0] & 0xff;
    }

    public static Object concatenateFunction(List<Expression> args, EvaluationContext evalContext) {
        StringBuilder sb = new StringBuilder();

        for (Expression arg : args) {
            // Each argument yields exactly one text here, whereas CONCAT lets
            // ValueConverter.collectTexts add any number of texts per evaluated value to a shared
            // list.
            sb.append(arg.evaluateToText(evalContext));
        }

        return sb.toString();
    }

    public static Object concatFunction(List<Expression> args, EvaluationContext evalContext) {
        List<String> values = new ArrayList<>();

        for (Expression arg : args) {
            ValueConverter.collectTexts(arg.evaluate(evalContext), values, evalContext);
        }

        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value);
        }

        return sb.toString();
    }

    public static Object exactFunction(List<Expression> args, EvaluationContext evalContext) {
        String text1 = args.get(0).evaluateToText(evalContext);
        String text2 = args.get(1).evaluateToText(evalContext);

        // No locale or case folding is applied before comparing; the helper's result is returned
        // unchanged.
        return StringHelpers.areEqual(text1, text2);
    }

    public static Object findFunction(List<Expression> args, EvaluationContext evalContext) {
        String findText = args.get(0).evaluateToText(evalContext);
        String withinText = args.get(1).evaluateToText(evalContext);
        // Converts the 1-based start to an index, so start 3 becomes index 2; without a third
        // argument the search starts at index 0.
        int startNum = args.size() < 3 ? 0 : (int)args.get(2).evaluateToDouble(evalContext) - 1;

        if (StringHelpers.isNullOrEmpty(withinText))
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Source text cannot be null or empty.");
        // These checks run before findText is examined, so an empty source text is an error even
        // when findText is empty too.
        if (startNum < 0 || startNum >= withinText.length())
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Start number must point to position within text.");

        // An empty findText skips the search and returns the start position itself, so FIND("",
        // "abc", 2) gives 2.
        if (!StringHelpers.isNullOrEmpty(findText)) {
            // String.indexOf is case-sensitive; a hit at index 4 is returned as position 5.
            startNum = withinText.indexOf(findText, startNum);
            if (startNum < 0) {
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Text not found.");
            }
        }

        return startNum + 1;
    }

    public static Object leftFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        // Defaults to 1 character; a count of 2.9 is truncated to 2.
        int numChars = args.size() > 1 ? (int)args.get(1).evaluateToDouble(evalContext) : 1;
        if (numChars < 0)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Character number must be greater or equal to 0.");
        // A count at or beyond the length returns the whole text, so substring never sees an end
        // past the string.
        if (StringHelpers.isNullOrEmpty(text) || numChars == 0) return "";
        else if (numChars >= text.length()) return text;
        else return text.substring(0, numChars);
    }

    public static Object lenFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        if (StringHelpers.isNullOrEmpty(text)) return 0;

        return text.length();
    }

    public static Object lowerFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        if (StringHelpers.isNullOrEmpty(text)) return "";

        // Case mapping uses the engine's locale, so results can differ between locales for letters
        // with locale-specific rules.
        return text.toLowerCase(evalContext.getEngine().getLocale());
    }

    public static Object upperFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        if (StringHelpers.isNullOrEmpty(text)) return "";

        return text.toUpperCase(evalContext.getEngine().getLocale());
    }

    public static Object midFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        if (StringHelpers.isNullOrEmpty(text)) return "";

        // Both numbers are read only after the empty-text check, so MID of empty text returns ""
        // even with an invalid start or count.
        int startNum = (int)args.get(1).evaluateToDouble(evalContext);
        int numChars = (int)args.get(2).evaluateToDouble(evalContext);
        if (startNum < 1)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Start number must be a positive number.");
        if (numChars < 0)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Count must be greater or equal to zero.");
        if (startNum > text.length()) return "";
        // MID("abcdef", 5, 4): 5 + 4 = 9 exceeds 6, so substring(4) returns "ef"; MID("abcdef", 3,
        // 3) gives 6, not above 6, and falls through to take "cde".
        if (startNum + numChars > text.length()) return text.substring(startNum - 1);

        return StringHelpers.substring(text, startNum - 1, numChars);
    }

    public static Object replaceFunction(List<Expression> args, EvaluationContext evalContext) {
        String oldText = args.get(0).evaluateToText(evalContext);
        // Converted to a 0-based index before validation, so a formula start of 0 or less gives a
        // negative index and fails.
        int startNum = (int)args.get(1).evaluateToDouble(evalContext) - 1;
        int numChars = (int)args.get(2).evaluateToDouble(evalContext);
        String newText = args.get(3).evaluateToText(evalContext);
        if (startNum < 0)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Start number must be a positive number.");
        if (numChars < 0)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Count must be greater or equal to zero.");

        // An empty old text yields newText, whatever start and count were given.
        if (StringHelpers.isNullOrEmpty(oldText)) return newText;
        // A start beyond the text appends newText to the end.
        if (startNum >= oldText.length()) return oldText + newText;
        // When the removed span reaches or passes the end, everything from the start index is
        // replaced.
        if (startNum + numChars >= oldText.length()) return oldText.substring(0, startNum) + newText;

        // REPLACE("abcdef", 2, 3, "X"): index 1, removing 3 characters gives "aef", and inserting
        // at index 1 gives "aXef".
        return StringHelpers.insert(StringHelpers.remove(oldText, startNum, numChars), startNum, newText);
    }

    public static Object reptFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        int numTimes = (int)args.get(1).evaluateToDouble(evalContext);

        if (numTimes < 0) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Count must be greater or equal to zero.");
        if (StringHelpers.isNullOrEmpty(text) || numTimes == 0) return "";

        // The product is computed as long so a large count cannot overflow int; results over 32767
        // characters are rejected, e.g. "ab" repeated 20000 times is 40000 characters.
        if ((long)text.length() * numTimes > 32767) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Result string is too long.");

        StringBuilder sb = new StringBuilder();

        while (numTimes-- > 0) sb.append(text);

        return sb.toString();
    }

    public static Object rightFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        int numChars = args.size() > 1 ? (int)args.get(1).evaluateToDouble(evalContext) : 1;
        if (numChars < 0)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Count must be greater or equal to zero.");
        if (StringHelpers.isNullOrEmpty(text) || numChars == 0) return "";
        else if (numChars >= text.length()) return text;
        else return text.substring(text.length() - numChars);
    }

    public static Object substituteFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        String oldText = args.get(1).evaluateToText(evalContext);
        String newText = args.get(2).evaluateToText(evalContext);
        int start;
        int end;

        // An empty search text returns the original text unchanged, even when an instance number
        // is given.
        if (StringHelpers.isNullOrEmpty(oldText)) return text;

        // Without an instance number every non-overlapping occurrence, scanned left to right, is
        // replaced.
        if (args.size() == 3) return text.replace(oldText, newText);

        int instanceNum = (int)args.get(3).evaluateToDouble(evalContext);
        if (instanceNum < 1)
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Count must be a positive number.");

        // Starting one match length before the text makes the first pass search from index 0.
        start = -oldText.length();
        // Each pass resumes just after the previous match, so matches never overlap: in "aaaa"
        // with "aa" and instance 2, passes find 0 then 2. With fewer occurrences than requested,
        // the text is returned unchanged.
        while (instanceNum-- > 0) {
            start = text.indexOf(oldText, start + oldText.length());
            if (start < 0) return text;
        }
        end = start + oldText.length();

        // Removing the matched span and inserting at the same index replaces exactly the chosen
        // occurrence.
        return StringHelpers.insert(StringHelpers.remove(text, start, end - start), start, newText);
    }

    public static Object tFunction(List<Expression> args, EvaluationContext evalContext) {
        Object value = args.get(0).evaluate(evalContext);
        // Only values that evaluate to a String pass through; numbers, booleans and every other
        // value become "".
        return value instanceof String ? value : "";
    }

    public static Object trimFunction(List<Expression> args, EvaluationContext evalContext) {
        String text = args.get(0).evaluateToText(evalContext);
        int start;
        int end;

        if (StringHelpers.isNullOrEmpty(text)) return "";

        start = 0;
        // Advances over leading spaces; all-space text returns "" inside the loop, which also
        // guarantees the trailing loop below stops on a non-space.
        while (text.charAt(start) == ' ') {
            start++;
            if (start >= text.length()) return "";
        }

        end = 0;
        //noinspection StatementWithEmptyBody
        while (text.charAt(text.length() - 1 - end++) == ' ') { }

        return text.substring(start, text.length() - (end - 1));
    }

    public static Object valueFunction(List<Expression> args, EvaluationContext evalContext) {
        // Conversion of text to a number is left entirely to evaluateToDouble, including its
        // failures.
        return args.get(0).evaluateToDouble(evalContext);
    }

    public static Object textFunction(List<Expression> args, EvaluationContext evalContext) {
        Object value = args.get(0).evaluate(evalContext);
        String formatText = args.get(1).evaluateToText(evalContext);
        // The cast requires a SpreadsheetEvaluationContext with a formula cell; the sheet parent's
        // 1904 flag is passed so date serial numbers are formatted against the matching date
        // system.
        boolean is1904DateSystem = ((SpreadsheetEvaluationContext)evalContext).getFormulaCell().getSheet().getParent().isUse1904DateSystem();

        return NumberFormatting.format(value, formatText, is1904DateSystem);
    }

    public static Object textJoinFunction(List<Expression> args, EvaluationContext evalContext) {
        Object delimiter = args.get(0).evaluate(evalContext);
        boolean ignoreEmpty = args.get(1).evaluateToBoolean(evalContext);
        List<String> values = new ArrayList<>();
        // Arguments from the third onward supply the values; each may add several texts through
        // collectTexts.
        for (Expression arg : args.stream().skip(2).collect(Collectors.toList())) {
            ValueConverter.collectTexts(arg.evaluate(evalContext), values, evalContext);
        }

        StringBuilder sb = new StringBuilder();
        // With ignoreEmpty false the first value is kept even if empty; with it true the first
        // non-empty value is taken.
        String first = Sequences.firstOrNull(values,
                v -> !ignoreEmpty || !StringHelpers.isNullOrEmpty(v));
        // When no value is kept, the result is empty.
        if (first == null) return "";
        sb.append(first);

        // A text delimiter is used as is; an iterable delimiter is turned into strings and cycled;
        // any other delimiter value writes nothing between values.
        String textDelimiter = delimiter instanceof String ? (String)delimiter : null;
        List<String> arrayDelimiter = null;
        int arrayPos = 0;
        if (textDelimiter == null && delimiter instanceof Iterable) {
            arrayDelimiter = new ArrayList<>();
            for (Object obj : (Iterable)delimiter) {
                arrayDelimiter.add(obj.toString());
            }
        }
        // Starts after the first kept value and writes a delimiter before each later value that
        // is kept, so the result never ends with a delimiter. With delimiters {"-", "+"} and
        // values a, b, c, d the output is a-b+c-d.
        for (String value : values.stream().skip(values.indexOf(first) + 1L).collect(Collectors.toList())) {
            if (ignoreEmpty && StringHelpers.isNullOrEmpty(value)) continue;
            if (textDelimiter != null) sb.append(textDelimiter);
            else if (arrayDelimiter != null) {
                // cycle through the delimiter array
                arrayPos = arrayPos < arrayDelimiter.size() ? arrayPos : 0;
                sb.append(arrayDelimiter.get(arrayPos++));
            }
            // A null value adds nothing, though its delimiter has already been written.
            if (value != null) sb.append(value);
        }

        return sb.toString();
    }

    public static Object searchFunction(List<Expression> args, EvaluationContext evalContext) {
        String findText = args.get(0).evaluateToText(evalContext);
        String withinText = args.get(1).evaluateToText(evalContext);
        // Same validation and 1-based conversion as FIND; the two differ only in the search call
        // below.
        int startNum = args.size() < 3 ? 0 : (int)args.get(2).evaluateToDouble(evalContext) - 1;

        if (StringHelpers.isNullOrEmpty(withinText))
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Source text cannot be null or empty.");
        if (startNum < 0 || startNum >= withinText.length())
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Start number must point to position within text.");

        if (!StringHelpers.isNullOrEmpty(findText)) {
            // Uses StringHelpers.indexOf with a true flag instead of String.indexOf; a hit at
            // index 0 returns 1.
            startNum = StringHelpers.indexOf(withinText, findText, startNum, true);
            if (startNum < 0) {
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Text not found.");
            }
        }

        return startNum + 1;
    }

    public static Object dollarFunction(List<Expression> args, EvaluationContext evalContext) {
        // Decimals default to 2 and are truncated toward zero.
        int decimals = (int) (args.size() > 1 ? args.get(1).evaluateToDouble(evalContext) : 2);
        double number = args.get(0).evaluateToDouble(evalContext);
        final String decimalsPart = StringHelpers.repeat('0', decimals);
        // The absolute value is formatted with "0." plus that many zeros in the root locale,
        // without grouping: -1234.5 with 2 decimals gives "$1234.50", then wrapped as
        // "($1234.50)".
        String result = "$" + NumberText.format(Math.abs(number), "0." + decimalsPart, Locale.ROOT);
        if (number < 0) result = "(" + result + ")";
        return result;
    }

    public static Object properFunction(List<Expression> args, EvaluationContext evalContext) {
        StringBuilder result = new StringBuilder();
        boolean toUpper = true;
        for (char ch : args.get(0).evaluateToText(evalContext).toCharArray()) {
            // A character is upper-cased when the previous one is not a letter, so digits and
            // apostrophes start a new word: "o'neil 2nd" becomes "O'Neil 2Nd".
            result.append(toUpper ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
            toUpper = !Character.isLetter(ch);
        }

        return result.toString();
    }
}
