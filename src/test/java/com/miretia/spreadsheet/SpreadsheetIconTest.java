/*
 * Checks icon names, the valid ids of each icon style, and equality by style and id. Every id
 * below getIdCount of each style must give a name, and ids outside it are rejected.
 */
package com.miretia.spreadsheet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpreadsheetIconTest {

    @Test
    void namesEveryIdOfEveryStyle() {
        // Ids count from zero, and id 3 of the four-arrows style is named "Green Up Arrow".
        assertEquals("Green Up Arrow", new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS, 3).toString());
        assertEquals("No Cell Icon", SpreadsheetIcon.NONE.toString());
        for (SpreadsheetIconStyle style : SpreadsheetIconStyle.values())
            for (int id = 0; id < SpreadsheetIcon.getIdCount(style); id++)
                assertNotNull(new SpreadsheetIcon(style, id).toString(), style + " " + id);
        // THREE_STARS has three ids and FIVE_BOXES five.
        assertEquals(3, SpreadsheetIcon.getIdCount(SpreadsheetIconStyle.THREE_STARS));
        assertEquals(5, SpreadsheetIcon.getIdCount(SpreadsheetIconStyle.FIVE_BOXES));
    }

    @Test
    void rejectsIdsOutsideTheStyle() {
        // FOUR_ARROWS has ids 0 to 3, so 4 is out of range. A negative id and id 1 on NONE fail
        // the same way.
        assertThrows(IndexOutOfBoundsException.class, () -> new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS, 4));
        assertThrows(IndexOutOfBoundsException.class, () -> new SpreadsheetIcon(SpreadsheetIconStyle.THREE_FLAGS, -1));
        assertThrows(IndexOutOfBoundsException.class, () -> new SpreadsheetIcon(SpreadsheetIconStyle.NONE, 1));
        // CUSTOM is refused with an argument error rather than an index error, even for id 0.
        assertThrows(IllegalArgumentException.class, () -> new SpreadsheetIcon(SpreadsheetIconStyle.CUSTOM, 0));
    }

    @Test
    void equalsByStyleAndId() {
        // createEmpty equals the NONE constant and has the same hash.
        assertEquals(SpreadsheetIcon.NONE, SpreadsheetIcon.createEmpty());
        assertEquals(SpreadsheetIcon.NONE.hashCode(), SpreadsheetIcon.createEmpty().hashCode());
        // The same id in a different style is a different icon.
        assertNotEquals(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_ARROWS, 1), new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS, 1));
    }
}
