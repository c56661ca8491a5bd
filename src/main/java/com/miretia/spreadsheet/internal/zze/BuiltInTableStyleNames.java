/*
 * Maps built-in table style names to their enum constants, using each constant's description as
 * its name in both directions.
 */
package com.miretia.spreadsheet.internal.zze;

import com.miretia.internal.core.collections.Sequences;
import com.miretia.spreadsheet.tables.BuiltInTableStyleName;

import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

public final class BuiltInTableStyleNames {

    /**
     * Built once from every constant, keyed by description, with String.CASE_INSENSITIVE_ORDER
     * passed as the key comparison.
     */
    private static final Map<String, BuiltInTableStyleName> styleByName =
        Sequences.toMap(
            EnumSet.allOf(BuiltInTableStyleName.class),
            BuiltInTableStyleName::getDescription,
            (style) -> style,
            String.CASE_INSENSITIVE_ORDER, false, String.class);

    public static String getName(BuiltInTableStyleName style) {
        return style.getDescription();
    }
    
    public static Optional<BuiltInTableStyleName> find(String name) {
        // A null name becomes a key here instead of being passed to the map.
        String key = Optional.ofNullable(name).orElse("");
        return Optional.ofNullable(styleByName.get(key));
    }
    
    public static boolean contains(String name) {
        return name != null && styleByName.containsKey(name);
    }
}
