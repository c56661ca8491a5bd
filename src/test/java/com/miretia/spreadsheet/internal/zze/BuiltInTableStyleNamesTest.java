/*
 * Tests that BuiltInTableStyleNames finds style names in any case and that getName returns the
 * standard casing. A name outside the built-in set is not found, and null gives an empty result or
 * false rather than an exception.
 */
package com.miretia.spreadsheet.internal.zze;

import com.miretia.spreadsheet.tables.BuiltInTableStyleName;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BuiltInTableStyleNamesTest {

    @Test
    void findsStylesIgnoringCase() {
        BuiltInTableStyleName style = BuiltInTableStyleNames.find("tablestylemedium2").orElseThrow();
        assertEquals("TableStyleMedium2", BuiltInTableStyleNames.getName(style));
        assertTrue(BuiltInTableStyleNames.contains("TABLESTYLEDARK11"));
        assertTrue(BuiltInTableStyleNames.find("TableStyleLight22").isEmpty());
        assertTrue(BuiltInTableStyleNames.find(null).isEmpty());
        assertFalse(BuiltInTableStyleNames.contains(null));
    }
}
