/*
 * Maps PivotCacheSourceType values to and from their attribute text; PivotCacheDefinitionReader
 * uses parse on the cacheSource type attribute.
 */
package com.miretia.spreadsheet.internal.openxml;

import com.miretia.spreadsheet.pivottables.PivotCacheSourceType;

/** The ST_SourceType text of a pivot cache source. */
final class PivotCacheSourceTypeText {

    private PivotCacheSourceTypeText() {
    }

    static String toText(PivotCacheSourceType type) {
        switch (type) {
            case WORKSHEET:
                return "worksheet";
            case EXTERNAL:
                return "external";
            case CONSOLIDATION:
                return "consolidation";
            // Any constant not matched above, SCENARIO among them, is written as "scenario".
            default:
                return "scenario";
        }
    }

    /**
     * Matching is exact and case-sensitive: null or unknown text such as "Worksheet" throws
     * IllegalArgumentException, which propagates out of the definition read.
     */
    static PivotCacheSourceType parse(String text) {
        if (text != null) {
            switch (text) {
                case "worksheet":
                    return PivotCacheSourceType.WORKSHEET;
                case "external":
                    return PivotCacheSourceType.EXTERNAL;
                case "consolidation":
                    return PivotCacheSourceType.CONSOLIDATION;
                case "scenario":
                    return PivotCacheSourceType.SCENARIO;
            }
        }
        // The message quotes the text, showing 'null' when the attribute is missing.
        throw new IllegalArgumentException("'" + text + "' is not a pivot cache source type.");
    }
}
