/*
 * Maps spreadsheet number-format ids to format-code strings and back, and decides whether a format
 * shows dates. A static initializer fills a default id-to-code table, five per-locale override
 * tables keyed by ExtendedFormatCodeType, and a reverse code-to-id map for each, all before any
 * method runs. Lookups that take a Locale classify it with getExtendedFormatCodeType, try that
 * locale's table first and fall back to the default table. isDateFormat decides by id range or by
 * scanning the code's unquoted letter runs for date/time tokens, and convertValue and toDateTime
 * use it to send numbers in date formats to zzax.fromSerial.
 */
package com.miretia.spreadsheet.internal.styles;

import com.miretia.internal.core.TypeCode;
import com.miretia.internal.core.HexParser;
import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.core.ValueConversions;
import com.miretia.internal.core.collections.Sequences;
import com.miretia.spreadsheet.internal.zzax;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class NumberFormatHelpers {

    /**
     * Default id-to-code table: ids 1 to 22 and 27 to 81 are present, while 0 and 23 to 26 are
     * not, so lookups of those give empty and 0 is handled by value in isBuiltInFormatId and
     * matchesBuiltInFormat.
     */
    private static final Map<Integer, String> BUILT_IN_FORMATS = new HashMap<>();
    private static final Map<String, Integer> BUILT_IN_FORMAT_IDS;

    /**
     * The CHT, CHS, JPN and KOR tables hold only ids 27 to 36 and 50 to 58, and THA only 59 to 62
     * and 67 to 81; an id missing from a locale table falls through to BUILT_IN_FORMATS in the
     * locale-aware lookups.
     */
    private static final Map<Integer, String> CHT_FORMATS = new HashMap<>();
    private static final Map<String, Integer> CHT_FORMAT_IDS;

    private static final Map<Integer, String> CHS_FORMATS = new HashMap<>();
    private static final Map<String, Integer> CHS_FORMAT_IDS;

    private static final Map<Integer, String> JPN_FORMATS = new HashMap<>();
    private static final Map<String, Integer> JPN_FORMAT_IDS;

    private static final Map<Integer, String> KOR_FORMATS = new HashMap<>();
    private static final Map<String, Integer> KOR_FORMAT_IDS;

    private static final Map<Integer, String> THA_FORMATS = new HashMap<>();
    private static final Map<String, Integer> THA_FORMAT_IDS;

    /**
     * Only the five non-NONE types are put into these two maps, so get(type) is non-null wherever
     * a caller has already ruled out NONE.
     */
    private static Map<ExtendedFormatCodeType, Map<Integer, String>> LOCALE_FORMATS = new HashMap<>();
    private static Map<ExtendedFormatCodeType, Map<String, Integer>> LOCALE_FORMAT_IDS = new HashMap<>();

    static {
        BUILT_IN_FORMATS.put(1, "0");
        BUILT_IN_FORMATS.put(2, "0.00");
        BUILT_IN_FORMATS.put(3, "#,##0");
        BUILT_IN_FORMATS.put(4, "#,##0.00");
        BUILT_IN_FORMATS.put(5, "$#,##0_);($#,##0)");
        BUILT_IN_FORMATS.put(6, "$#,##0_);[Red]($#,##0)");
        BUILT_IN_FORMATS.put(7, "$#,##0.00_);($#,##0.00)");
        BUILT_IN_FORMATS.put(8, "$#,##0.00_);[Red]($#,##0.00)");
        BUILT_IN_FORMATS.put(9, "0%");
        BUILT_IN_FORMATS.put(10, "0.00%");
        BUILT_IN_FORMATS.put(11, "0.00E+00");
        BUILT_IN_FORMATS.put(12, "# ?/?");
        BUILT_IN_FORMATS.put(13, "# ??/??");
        BUILT_IN_FORMATS.put(14, "M/D/YY");
        BUILT_IN_FORMATS.put(15, "D-MMM-YY");
        BUILT_IN_FORMATS.put(16, "D-MMM");
        BUILT_IN_FORMATS.put(17, "MMM-YY");
        BUILT_IN_FORMATS.put(18, "h:mm AM/PM");
        BUILT_IN_FORMATS.put(19, "h:mm:ss AM/PM");
        BUILT_IN_FORMATS.put(20, "h:mm");
        BUILT_IN_FORMATS.put(21, "h:mm:ss");
        BUILT_IN_FORMATS.put(22, "M/D/YY h:mm");
        // Ids 27 to 36 and 50 to 58 hold generic "m/d/yyyy" or "h:mm:ss" codes here, which the
        // CHT, CHS, JPN and KOR tables override for their locales.
        BUILT_IN_FORMATS.put(27, "m/d/yyyy");
        BUILT_IN_FORMATS.put(28, "m/d/yyyy");
        BUILT_IN_FORMATS.put(29, "m/d/yyyy");
        BUILT_IN_FORMATS.put(30, "m/d/yyyy");
        BUILT_IN_FORMATS.put(31, "m/d/yyyy");
        BUILT_IN_FORMATS.put(32, "h:mm:ss");
        BUILT_IN_FORMATS.put(33, "h:mm:ss");
        BUILT_IN_FORMATS.put(34, "h:mm:ss");
        BUILT_IN_FORMATS.put(35, "h:mm:ss");
        BUILT_IN_FORMATS.put(36, "m/d/yyyy");
        BUILT_IN_FORMATS.put(37, "_(#,##0_);(#,##0)");
        BUILT_IN_FORMATS.put(38, "_(#,##0_);[Red](#,##0)");
        BUILT_IN_FORMATS.put(39, "_(#,##0.00_);(#,##0.00)");
        BUILT_IN_FORMATS.put(40, "_(#,##0.00_);[Red](#,##0.00)");
        BUILT_IN_FORMATS.put(41, "_($* #,##0_);_($* (#,##0);_($* \"-\"_);_(@_)");
        BUILT_IN_FORMATS.put(42, "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)");
        BUILT_IN_FORMATS.put(43, "_($* #,##0.00_);_($* (#,##0.00);_($* \"-\"??_);_(@_)");
        BUILT_IN_FORMATS.put(44, "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)");
        BUILT_IN_FORMATS.put(45, "mm:ss");
        BUILT_IN_FORMATS.put(46, "[h]:mm:ss");
        BUILT_IN_FORMATS.put(47, "mm:ss.0");
        BUILT_IN_FORMATS.put(48, "##0.0E+0");
        BUILT_IN_FORMATS.put(49, "@");
        BUILT_IN_FORMATS.put(50, "m/d/yyyy");
        BUILT_IN_FORMATS.put(51, "m/d/yyyy");
        BUILT_IN_FORMATS.put(52, "m/d/yyyy");
        BUILT_IN_FORMATS.put(53, "m/d/yyyy");
        BUILT_IN_FORMATS.put(54, "m/d/yyyy");
        BUILT_IN_FORMATS.put(55, "m/d/yyyy");
        BUILT_IN_FORMATS.put(56, "m/d/yyyy");
        BUILT_IN_FORMATS.put(57, "m/d/yyyy");
        BUILT_IN_FORMATS.put(58, "m/d/yyyy");

        BUILT_IN_FORMATS.put(59, "0");
        BUILT_IN_FORMATS.put(60, "0.00");
        BUILT_IN_FORMATS.put(61, "#,##0");
        BUILT_IN_FORMATS.put(62, "#,##0.00");
        BUILT_IN_FORMATS.put(63, "$#,##0_);($#,##0)");
        BUILT_IN_FORMATS.put(64, "$#,##0_);[Red]($#,##0)");
        BUILT_IN_FORMATS.put(65, "$#,##0.00_);($#,##0.00)");
        BUILT_IN_FORMATS.put(66, "$#,##0.00_);[Red]($#,##0.00)");
        BUILT_IN_FORMATS.put(67, "0%");
        BUILT_IN_FORMATS.put(68, "0.00%");
        BUILT_IN_FORMATS.put(69, "# ?/?");
        BUILT_IN_FORMATS.put(70, "# ??/??");
        BUILT_IN_FORMATS.put(71, "m/d/yyyy");
        BUILT_IN_FORMATS.put(72, "m/d/yyyy");
        BUILT_IN_FORMATS.put(73, "d-mmm-yy");
        BUILT_IN_FORMATS.put(74, "d-mmm");
        BUILT_IN_FORMATS.put(75, "mmm-yy");
        BUILT_IN_FORMATS.put(76, "h:mm");
        BUILT_IN_FORMATS.put(77, "h:mm:ss");
        BUILT_IN_FORMATS.put(78, "m/d/yyyy h:mm");
        BUILT_IN_FORMATS.put(79, "mm:ss");
        BUILT_IN_FORMATS.put(80, "[h]:mm:ss");
        BUILT_IN_FORMATS.put(81, "mm:ss.0");

        // Codes repeat across ids (1 and 59 both hold "0", many ids hold "m/d/yyyy"), and a map
        // keeps one id per code, whichever Sequences.toMap keeps, so a round trip from id to code
        // and back can end on a different id or none.
        BUILT_IN_FORMAT_IDS = Sequences.toMap(BUILT_IN_FORMATS.entrySet(), Map.Entry::getValue, Map.Entry::getKey, null, true, String.class);

        CHT_FORMATS.put(27, "[$-404]e/m/d");
        CHT_FORMATS.put(28, "[$-404]e\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        CHT_FORMATS.put(29, "[$-404]e\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        CHT_FORMATS.put(30, "m/d/yy");
        CHT_FORMATS.put(31, "yyyy\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        CHT_FORMATS.put(32, "hh\"\u6642\"mm\"\u5206\"");
        CHT_FORMATS.put(33, "hh\"\u6642\"mm\"\u5206\"ss\"\u79D2\"");
        CHT_FORMATS.put(34, "\"\u4E0A\u5348/\u4E0B\u5348\"hh\"\u6642\"mm\"\u5206\"");
        CHT_FORMATS.put(35, "\"\u4E0A\u5348/\u4E0B\u5348\"hh\"\u6642\"mm\"\u5206\"ss\"\u79D2\"");
        CHT_FORMATS.put(36, "[$-404]e/m/d");
        CHT_FORMATS.put(50, "[$-404]e/m/d");
        CHT_FORMATS.put(51, "[$-404]e\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        CHT_FORMATS.put(52, "\"\u4E0A\u5348/\u4E0B\u5348\"hh\"\u6642\"mm\"\u5206\"");
        CHT_FORMATS.put(53, "\"\u4E0A\u5348/\u4E0B\u5348\"hh\"\u6642\"mm\"\u5206\"ss\"\u79D2\"");
        CHT_FORMATS.put(54, "[$-404]e\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        CHT_FORMATS.put(55, "\"\u4E0A\u5348/\u4E0B\u5348\"hh\"\u6642\"mm\"\u5206\"");
        CHT_FORMATS.put(56, "\"\u4E0A\u5348/\u4E0B\u5348\"hh\"\u6642\"mm\"\u5206\"ss\"\u79D2\"");
        CHT_FORMATS.put(57, "[$-404]e/m/d");
        CHT_FORMATS.put(58, "[$-404]e\"\u5E74\"m\"\u6708\"d\"\u65E5\"");

        CHT_FORMAT_IDS = Sequences.toMap(CHT_FORMATS.entrySet(), Map.Entry::getValue, Map.Entry::getKey, null, true, String.class);

        CHS_FORMATS.put(27, "yyyy\"\u5E74\"m\"\u6708\"");
        CHS_FORMATS.put(28, "m\"\u6708\"d\"\u65E5\"");
        CHS_FORMATS.put(29, "m\"\u6708\"d\"\u65E5\"");
        CHS_FORMATS.put(30, "m-d-yy");
        CHS_FORMATS.put(31, "yyyy\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        CHS_FORMATS.put(32, "h\"\u65F6\"mm\"\u5206\"");
        CHS_FORMATS.put(33, "h\"\u65F6\"mm\"\u5206\"ss\"\u79D2\"");
        CHS_FORMATS.put(34, "\"\u4E0A\u5348/\u4E0B\u5348\"h\"\u65F6\"mm\"\u5206\"");
        CHS_FORMATS.put(35, "\"\u4E0A\u5348/\u4E0B\u5348\"h\"\u65F6\"mm\"\u5206\"ss\"\u79D2\"");
        CHS_FORMATS.put(36, "yyyy\"\u5E74\"m\"\u6708\"");
        CHS_FORMATS.put(50, "yyyy\"\u5E74\"m\"\u6708\"");
        CHS_FORMATS.put(51, "m\"\u6708\"d\"\u65E5\"");
        CHS_FORMATS.put(52, "yyyy\"\u5E74\"m\"\u6708\"");
        CHS_FORMATS.put(53, "m\"\u6708\"d\"\u65E5\"");
        CHS_FORMATS.put(54, "m\"\u6708\"d\"\u65E5\"");
        CHS_FORMATS.put(55, "\"\u4E0A\u5348/\u4E0B\u5348\"h\"\u65F6\"mm\"\u5206\"");
        CHS_FORMATS.put(56, "\"\u4E0A\u5348/\u4E0B\u5348\"h\"\u65F6\"mm\"\u5206\"ss\"\u79D2\"");
        CHS_FORMATS.put(57, "yyyy\"\u5E74\"m\"\u6708\"");
        CHS_FORMATS.put(58, "m\"\u6708\"d\"\u65E5\"");

        CHS_FORMAT_IDS = Sequences.toMap(CHS_FORMATS.entrySet(), Map.Entry::getValue, Map.Entry::getKey, null, true, String.class);

        JPN_FORMATS.put(27, "[$-411]ge.m.d");
        JPN_FORMATS.put(28, "[$-411]ggge\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(29, "[$-411]ggge\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(30, "m/d/yy");
        JPN_FORMATS.put(31, "yyyy\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(32, "h\"\u6642\"mm\"\u5206\"");
        JPN_FORMATS.put(33, "h\"\u6642\"mm\"\u5206\"ss\"\u79D2\"");
        JPN_FORMATS.put(34, "yyyy\"\u5E74\"m\"\u6708\"");
        JPN_FORMATS.put(35, "m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(36, "[$-411]ge.m.d");
        JPN_FORMATS.put(50, "[$-411]ge.m.d");
        JPN_FORMATS.put(51, "[$-411]ggge\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(52, "yyyy\"\u5E74\"m\"\u6708\"");
        JPN_FORMATS.put(53, "m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(54, "[$-411]ggge\"\u5E74\"m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(55, "yyyy\"\u5E74\"m\"\u6708\"");
        JPN_FORMATS.put(56, "m\"\u6708\"d\"\u65E5\"");
        JPN_FORMATS.put(57, "[$-411]ge.m.d");
        JPN_FORMATS.put(58, "[$-411]ggge\"\u5E74\"m\"\u6708\"d\"\u65E5\"");

        JPN_FORMAT_IDS = Sequences.toMap(JPN_FORMATS.entrySet(), Map.Entry::getValue, Map.Entry::getKey, null, true, String.class);

        KOR_FORMATS.put(27, "yyyy\"\u5E74\" mm\"\u6708\" dd\"\u65E5\"");
        KOR_FORMATS.put(28, "mm-dd");
        KOR_FORMATS.put(29, "mm-dd");
        KOR_FORMATS.put(30, "mm-dd-yy");
        KOR_FORMATS.put(31, "yyyy\"\uB144\" mm\"\uC6D4\" dd\"\uC77C\"");
        KOR_FORMATS.put(32, "h\"\uC2DC\" mm\"\uBD84\"");
        KOR_FORMATS.put(33, "h\"\uC2DC\" mm\"\uBD84\" ss\"\uCD08\"");
        KOR_FORMATS.put(34, "yyyy-mm-dd");
        KOR_FORMATS.put(35, "yyyy-mm-dd");
        KOR_FORMATS.put(36, "yyyy\"\u5E74\" mm\"\u6708\" dd\"\u65E5\"");
        KOR_FORMATS.put(50, "yyyy\"\u5E74\" mm\"\u6708\" dd\"\u65E5\"");
        KOR_FORMATS.put(51, "mm-dd");
        KOR_FORMATS.put(52, "yyyy-mm-dd");
        KOR_FORMATS.put(53, "yyyy-mm-dd");
        KOR_FORMATS.put(54, "mm-dd");
        KOR_FORMATS.put(55, "yyyy-mm-dd");
        KOR_FORMATS.put(56, "yyyy-mm-dd");
        KOR_FORMATS.put(57, "yyyy\"\u5E74\" mm\"\u6708\" dd\"\u65E5\"");
        KOR_FORMATS.put(58, "mm-dd");

        KOR_FORMAT_IDS = Sequences.toMap(KOR_FORMATS.entrySet(), Map.Entry::getValue, Map.Entry::getKey, null, true, String.class);

        // THA_FORMATS leaves out 63 to 66, so those dollar codes stay the default ones even for
        // Thai locales.
        THA_FORMATS.put(59, "t0");
        THA_FORMATS.put(60, "t0.00");
        THA_FORMATS.put(61, "t#,##0");
        THA_FORMATS.put(62, "t#,##0.00");
        THA_FORMATS.put(67, "t0%");
        THA_FORMATS.put(68, "t0.00%");
        THA_FORMATS.put(69, "t# ?/?");
        THA_FORMATS.put(70, "t# ??/??");
        THA_FORMATS.put(71, "\u0E27/\u0E14/\u0E1B\u0E1B\u0E1B\u0E1B");
        THA_FORMATS.put(72, "\u0E27-\u0E14\u0E14\u0E14-\u0E1B\u0E1B");
        THA_FORMATS.put(73, "\u0E27-\u0E14\u0E14\u0E14");
        THA_FORMATS.put(74, "\u0E14\u0E14\u0E14-\u0E1B\u0E1B");
        THA_FORMATS.put(75, "\u0E0A:\u0E19\u0E19");
        THA_FORMATS.put(76, "\u0E0A:\u0E19\u0E19:\u0E17\u0E17");
        THA_FORMATS.put(77, "\u0E27/\u0E14/\u0E1B\u0E1B\u0E1B\u0E1B \u0E0A:\u0E19\u0E19");
        THA_FORMATS.put(78, "\u0E19\u0E19:\u0E17\u0E17");
        THA_FORMATS.put(79, "[\u0E0A]:\u0E19\u0E19:\u0E17\u0E17");
        THA_FORMATS.put(80, "\u0E19\u0E19:\u0E17\u0E17.0");
        THA_FORMATS.put(81, "d/m/bb");

        THA_FORMAT_IDS = Sequences.toMap(THA_FORMATS.entrySet(), Map.Entry::getValue, Map.Entry::getKey, null, true, String.class);

        LOCALE_FORMATS.put(ExtendedFormatCodeType.CHT, CHT_FORMATS);
        LOCALE_FORMATS.put(ExtendedFormatCodeType.CHS, CHS_FORMATS);
        LOCALE_FORMATS.put(ExtendedFormatCodeType.JPN, JPN_FORMATS);
        LOCALE_FORMATS.put(ExtendedFormatCodeType.KOR, KOR_FORMATS);
        LOCALE_FORMATS.put(ExtendedFormatCodeType.THA, THA_FORMATS);

        LOCALE_FORMAT_IDS.put(ExtendedFormatCodeType.CHT, CHT_FORMAT_IDS);
        LOCALE_FORMAT_IDS.put(ExtendedFormatCodeType.CHS, CHS_FORMAT_IDS);
        LOCALE_FORMAT_IDS.put(ExtendedFormatCodeType.JPN, JPN_FORMAT_IDS);
        LOCALE_FORMAT_IDS.put(ExtendedFormatCodeType.KOR, KOR_FORMAT_IDS);
        LOCALE_FORMAT_IDS.put(ExtendedFormatCodeType.THA, THA_FORMAT_IDS);
    }

    /**
     * True for 0 and every key of the default table, so 0 counts as built in although
     * findBuiltInFormat(0) is empty, and 23 to 26 or anything above 81 give false. The locale
     * tables add no ids, since each of their keys is also in BUILT_IN_FORMATS.
     */
    public static boolean isBuiltInFormatId(int formatId) {
        return formatId == 0 || BUILT_IN_FORMATS.containsKey(formatId);
    }

    /**
     * An id with no default code, such as 23, never matches, and a non-zero id is compared only
     * with the default entry, so a locale code such as JPN's entry for 31 does not match id 31.
     */
    public static boolean matchesBuiltInFormat(int formatId, String formatCode) {
        // Id 0 has no code to compare against, so it is tested against "General" directly, next to
        // the null-or-empty check.
        if (formatId == 0)
            return StringHelpers.isNullOrEmpty(formatCode) || "General".equals(formatCode);
        var standardFormatCode = findBuiltInFormat(formatId);
        return standardFormatCode.isPresent() && StringHelpers.areEqual(formatCode, standardFormatCode.get());
    }

    /**
     * Ignores the locale tables, so id 31 gives "m/d/yyyy" for every caller.
     */
    public static Optional<String> findBuiltInFormat(int formatId) {
        return Optional.ofNullable(BUILT_IN_FORMATS.get(formatId));
    }

    /**
     * A null locale means NONE, so only the default table is read. Example: id 30 with a Japanese
     * locale gives JPN's "m/d/yy", while id 63 with a Thai locale gets the default code because
     * THA_FORMATS has no 63.
     */
    public static Optional<String> findBuiltInFormat(int formatId, Locale locale) {
        var type = locale != null ? getExtendedFormatCodeType(locale) : ExtendedFormatCodeType.NONE;
        if (type != ExtendedFormatCodeType.NONE && LOCALE_FORMATS.get(type).containsKey(formatId))
            return Optional.of(LOCALE_FORMATS.get(type).get(formatId));
        return Optional.ofNullable(BUILT_IN_FORMATS.get(formatId));
    }

    /**
     * A null code is looked up as an empty string, which none of the tables holds, so the result
     * is empty.
     */
    public static Optional<Integer> findBuiltInFormatId(String formatCode) {
        formatCode = formatCode != null ? formatCode : "";
        return Optional.ofNullable(BUILT_IN_FORMAT_IDS.get(formatCode));
    }

    /**
     * The locale's reverse map wins over the default one. Example: "m/d/yy" with a Japanese locale
     * finds 30, but with no locale finds nothing, since the default table only has "m/d/yyyy".
     */
    public static Optional<Integer> findBuiltInFormatId(String formatCode, Locale locale) {
        formatCode = formatCode != null ? formatCode : "";
        var type = locale != null ? getExtendedFormatCodeType(locale) : ExtendedFormatCodeType.NONE;
        if (type != ExtendedFormatCodeType.NONE && LOCALE_FORMAT_IDS.get(type).containsKey(formatCode))
            return Optional.of(LOCALE_FORMAT_IDS.get(type).get(formatCode));
        return Optional.ofNullable(BUILT_IN_FORMAT_IDS.get(formatCode));
    }

    /**
     * Unlike findBuiltInFormat, a null locale becomes the JVM default, so a locale table can still
     * apply. Ids 14 and 22 skip every table and get fixed patterns, and any id that no table
     * knows, including 0, becomes "General".
     */
    public static String getFormatCode(int formatId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        return switch (formatId) {
            case 14 -> "MM/dd/yyyy";
            case 22 -> "MM/dd/yyyy HH:mm";
            default -> findBuiltInFormat(formatId, locale).orElse("General");
        };
    }

    /**
     * Only two locale ids read from a leading "[$...-hex]" prefix are replaced by fixed patterns;
     * any other code, with or without a prefix, is returned as given, and null becomes "General".
     */
    public static String normalizeFormatCode(String formatCode, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        var localeId = parseLocaleId(formatCode);
        if (localeId.isPresent())
            switch (localeId.get()) {
                case 63488 -> {
                    return "EEEE, MMMM dd, yyyy";
                }
                case 62464 -> {
                    return "h:mm:ss a";
                }
            }
        return formatCode != null ? formatCode : "General";
    }

    /**
     * Only INTEGER and DOUBLE values in a date format are converted; values of any other TypeCode
     * come back unchanged.
     */
    public static Object convertValue(Object value, CellNumberFormat format, boolean use1904DateSystem) {
        switch (TypeCode.of(value)) {
            case INTEGER, DOUBLE:
                // There is no break when the format is not a date: control falls into default and
                // the number is returned unchanged.
                if (isDateFormat(format))
                    return zzax.fromSerial(ValueConversions.toDouble(value, Locale.ROOT), use1904DateSystem);
            default:
                return value;
        }
    }

    /**
     * Applies the same test as convertValue to a number that is already a double, but reports a
     * non-date format as empty instead of echoing the input.
     */
    public static Optional<LocalDateTime> toDateTime(double number, CellNumberFormat format, boolean use1904DateSystem) {
        if (isDateFormat(format))
            return Optional.of(zzax.fromSerial(ValueConversions.toDouble(number, Locale.ROOT), use1904DateSystem));
        return Optional.empty();
    }

    /**
     * Null is never a date. A built-in id in 14 to 22 is a date from the range alone, for example
     * 20, while an id such as 45 is judged by scanning the format's code; a format without a
     * built-in id is judged by its custom code.
     */
    public static boolean isDateFormat(CellNumberFormat format) {
        if (format == null) return false;
        else if (format.getBuiltInId().isPresent()) {
            var formatId = format.getBuiltInId().get();
            // Ids 14 to 22 count as dates from the id alone. Other ids are judged by the code from
            // getFormatCode().
            return (formatId >= 14 && formatId <= 22) || isDateFormatCode(format.getFormatCode());
        } else return isDateFormatCode(format.getCustomCode());
    }

    // Splits the format code into letter runs outside quotes, brackets and escapes,
    // and reports whether any run is a date/time token.
    private static boolean isDateFormatCode(String formatCode) {
        if (StringHelpers.isNullOrEmpty(formatCode)) return false;

        // escaped skips the one character after a backslash; inQuotes and the inBrackets depth
        // mark literal and bracketed text, whose letters are ignored; inLetter tells whether the
        // next letter continues the current token.
        var escaped = false;
        var inQuotes = false;
        var inBrackets = 0;
        var inLetter = false;
        var token = new StringBuilder();
        ArrayList<String> tokens = new ArrayList<>();
        for (char ch : formatCode.toCharArray()) {
            if (escaped) escaped = false;
            else if (switch (ch) {
                case '[' -> {
                    ++inBrackets;
                    yield true;
                }
                case ']' -> {
                    --inBrackets;
                    yield true;
                }
                case '\\' -> {
                    escaped = true;
                    yield true;
                }
                case '\"' -> !(inQuotes = !inQuotes);
                default -> inQuotes || inBrackets != 0;
            }) inLetter = false;
            else if (Character.isLetter(ch)) {
                if (!inLetter) {
                    // The assignment always yields true, so this only checks whether an earlier
                    // run is waiting; it is stored in upper case and the buffer cleared before the
                    // new run starts. Example: "d-mmm" gives tokens D and MMM.
                    if ((inLetter = true) && token.length() > 0)
                        tokens.add(token.toString().toUpperCase(Locale.ROOT));
                    token.setLength(0);
                }
                token.append(ch);
            } else
                inLetter = false;
        }
        // The last run has no later letter to flush it, so it is added here; without this "h:mm"
        // would lose MM.
        if (token.length() > 0)
            tokens.add(token.toString().toUpperCase(Locale.ROOT));

        // One date token is enough. "h:mm AM/PM" yields H, MM, AM and PM and is a date through H,
        // while 0.00 "hours" has no unquoted letters and "General" yields only GENERAL, so neither
        // is a date.
        for (var tok : tokens)
            if (isDateFormatCodeToken(tok))
                return true;
        return false;
    }

    // A token is a date/time token when it consists only of runs of M, D, Y, H and S of valid lengths.
    private static boolean isDateFormatCodeToken(String token) {
        // A single stray letter rejects the whole token, such as the E in "0.00E+00" or the A in
        // "AM".
        final String CHARS = "MDYHS";
        int length;
        // i jumps by the length of each run, so "YYYYMMDD" is checked as YYYY, MM and DD in three
        // steps.
        for (int i = 0; i < token.length(); i += length) {
            char ch = token.charAt(i);
            if (CHARS.indexOf(ch) < 0) return false;
            length = countRepeats(token, i, ch);
            switch (ch) {
                case 'M' -> {
                    // M runs may be 1 to 5 long and D runs 1 to 4, so "MMMMM" passes and "MMMMMM"
                    // fails.
                    if (length < 1 || length > 5)
                        return false;
                }
                case 'D' -> {
                    if (length < 1 || length > 4)
                        return false;
                }
                case 'Y' -> {
                    // A Y run must be exactly 2 or 4 long, so "Y" and "YYY" fail; H and S below
                    // allow 1 or 2.
                    if (length != 2 && length != 4)
                        return false;
                }
                case 'H', 'S' -> {
                    if (length < 1 || length > 2)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts equal characters from index onward; the result is at least 1 at each call here,
     * because the character at index is the one passed in.
     */
    private static int countRepeats(String token, int index, char ch) {
        int start = index;
        while (index < token.length() && token.charAt(index) == ch) ++index;
        return index - start;
    }

    private static String removeTrailingNonLetter(String token) {
        return token != null && token.length() > 0 && !Character.isLetter(token.charAt(token.length() - 1))
                ? token.substring(0, token.length() - 1)
                : token;
    }

    // Reads the locale id from a leading "[$...-id]" prefix.
    private static Optional<Integer> parseLocaleId(String formatCode) {
        // Needs "[$" at the start, a hyphen, and a first ']' after that first hyphen, and parses
        // the text between them as hex. Example: "[$-1A]0" has the hyphen at 2 and ']' at 5, so
        // "1A" gives 26; no hyphen, or a ']' before it, gives empty.
        int code = -1, end = -1, hyphen;
        if (!StringHelpers.isNullOrEmpty(formatCode) && formatCode.startsWith("[$") &&
                (hyphen = formatCode.indexOf('-')) > 1 && (end = formatCode.indexOf(']')) > hyphen) {
            // The end index works out to end itself, so neither the hyphen nor the ']' is part of
            // the parsed text.
            var num = formatCode.substring(hyphen + 1, hyphen + 1 + (end - 1) - hyphen);
            // Text that is not a hexadecimal number yields empty rather than an error.
            if (HexParser.canParse(num)) return Optional.of(HexParser.parse(num));
        }
        return Optional.empty();
    }

    /**
     * Only the language part of the locale is compared, except for Chinese, which both tables
     * share: Taiwan's country tells the traditional table from the simplified one.
     */
    private static ExtendedFormatCodeType getExtendedFormatCodeType(Locale locale) {
        // The Taiwan test must come before the simplified one, which would otherwise take every
        // Chinese locale; zh-HK or a plain zh locale therefore gets CHS.
        if (locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage())
                && locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry()))
            return ExtendedFormatCodeType.CHT;
        else if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()))
            return ExtendedFormatCodeType.CHS;
        else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage()))
            return ExtendedFormatCodeType.JPN;
        else if (locale.getLanguage().equals(Locale.KOREAN.getLanguage()))
            return ExtendedFormatCodeType.KOR;
        else if (locale.getLanguage().equals(new Locale("th", "TH").getLanguage()))
            return ExtendedFormatCodeType.THA;

        // Every other language, English included, gets NONE, and callers then use the default
        // table alone.
        return ExtendedFormatCodeType.NONE;
    }
}
