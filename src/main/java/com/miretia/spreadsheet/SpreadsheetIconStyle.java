/*
 * NONE and CUSTOM come first, then the named sets in constant order: the three-icon names, then
 * the four-icon names, then the five-icon names.
 */
package com.miretia.spreadsheet;

/** Icon sets that can be used for conditional formatting. */
public enum SpreadsheetIconStyle {
    NONE,
    CUSTOM,
    THREE_ARROWS,
    THREE_ARROWS_GRAY,
    THREE_FLAGS,
    THREE_TRAFFIC_LIGHTS,
    THREE_TRAFFIC_LIGHTS_RIMMED,
    THREE_SIGNS,
    THREE_SYMBOLS_CIRCLED,
    THREE_SYMBOLS,
    THREE_STARS,
    THREE_TRIANGLES,
    FOUR_ARROWS,
    FOUR_ARROWS_GRAY,
    FOUR_RED_TO_BLACK,
    FOUR_RATINGS,
    FOUR_TRAFFIC_LIGHTS,
    FIVE_ARROWS,
    FIVE_ARROWS_GRAY,
    FIVE_RATINGS,
    FIVE_QUARTERS,
    FIVE_BOXES
}
