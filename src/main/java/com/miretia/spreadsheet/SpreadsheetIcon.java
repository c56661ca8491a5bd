package com.miretia.spreadsheet;

import com.miretia.internal.core.HashCodes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Represents an icon.
 * Icons can be used for conditional formatting.
 *
 */
public final class SpreadsheetIcon {

    /**
     * Zero-based index into the icons of iconStyle. It stays 0 for the NONE style and for
     * instances made by the private constructor.
     */
    private int id;

    /** Gets the style of the icon.
     * The value of this property defines the list of available values for {@code Id} property.
     *
     * @return The style of the icon.
     */
    public SpreadsheetIconStyle getIconStyle() {
        return iconStyle;
    }

    /**
     * Defaults to NONE so the private constructor yields the pair (NONE, 0), which equals the NONE
     * constant.
     */
    private SpreadsheetIconStyle iconStyle = SpreadsheetIconStyle.NONE;

    /**
     * Reached only through createEmpty. It skips validation, which is harmless because the default
     * field values already form the accepted NONE pair.
     */
    private SpreadsheetIcon() {

    }

    /** Initializes a new instance of the {@code SpreadsheetIcon} class.
     *
     * @param iconStyle The style of the icon. The value of this argument defines the list of available values for {@code id} argument.
     * @param id The ID of the icon. The value of this argument defines which icon will be used from the icon style. If icon style is {@code SpreadsheetIconStyle.NONE} then this argument must be set to {@code 0}.
     */
    public SpreadsheetIcon(SpreadsheetIconStyle iconStyle, int id) {
        // CUSTOM is rejected outright. getIdCount returns 0 for it, so no id could pass the range
        // check anyway.
        if (iconStyle == SpreadsheetIconStyle.CUSTOM) {
            throw new IllegalArgumentException("Icon style cannot be set to custom.");
        }

        // NONE accepts exactly one id, 0. Its id count is also 0, so the general range check in
        // the else branch would reject every id and must not be applied to it.
        if (iconStyle == SpreadsheetIconStyle.NONE) {
            if (id != 0) {
                throw new IndexOutOfBoundsException("Illegal id argument: " + id + ". Id must be 0 if icon style is none.");
            }
        } else if (id < 0 || id >= getIdCount(iconStyle)) {
            // Valid ids run from 0 to getIdCount(style) - 1, e.g. 0 to 3 for FOUR_ARROWS, so 4 or
            // -1 end up here.
            throw new IndexOutOfBoundsException(String.format(Locale.ROOT, "Id must be equal to or greater than 0 and less than %1$s for icon style %2$s.", getIdCount(iconStyle), iconStyle));
        }

        this.iconStyle = iconStyle;
        this.id = id;
    }

    /** Initializes a new empty instance of the {@code SpreadsheetIcon} class.
     *
     * @return The empty icon.
     */
    public static SpreadsheetIcon createEmpty() {
        // Each call returns a new instance. It equals NONE and gives the same toString, but it is
        // not the same reference.
        return new SpreadsheetIcon();
    }

    /** Gets the ID of the icon.
     * The value of this property defines which icon from the icon style will be used. If icon style is {@code SpreadsheetIconStyle.NONE} then this argument must be {@code 0}.
     *
     * @return The ID of the icon.
     */
    public int getId() {
        return id;
    }

    /** Determines whether this icon has same values as another icon.
     *
     * @param other The other icon.
     * @return True if this icon has same values as the other icon; otherwise, false.
     */
    public boolean isSameIcon(SpreadsheetIcon other) {
        // Throws NullPointerException for a null argument, whereas equals returns false. Both
        // fields must match, so the same id under two styles gives two different icons.
        return other.iconStyle == iconStyle && other.id == id;
    }

    /** Determines whether this icon has same values as another icon.
     *
     * @param other The other icon.
     * @return True if this icon has same values as the other icon; otherwise, false.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without reaching isSameIcon.
        if (other instanceof SpreadsheetIcon) {
            return isSameIcon((SpreadsheetIcon)other);
        } else
            return false;
    }

    /** Returns the hash code for this instance.
     *
     * @return A 32-bit signed integer hash code.
     */
    @Override
    public int hashCode() {
        // Hashes exactly the two fields isSameIcon compares, so equal icons get equal hash codes;
        // the by-value lookup in ICON_NAMES depends on that.
        return HashCodes.combine(new Integer[]{iconStyle.hashCode(), Integer.hashCode(id)});
    }

    /** Returns a string that represents this icon.
     *
     * @return A {@code String} that represents this icon.
     */
    @Override
    public String toString() {
        // Looks the icon up by value, so an instance equal to a key finds its name. Every pair the
        // public constructor accepts has an entry below; a pair without an entry returns null.
        return ICON_NAMES.get(this);
    }

    /** Represents no icon. */
    public static final SpreadsheetIcon NONE;

    /**
     * Must be declared above the static block. Static initializers run in textual order, so if
     * this field were moved below the block, the put calls would hit a null map.
     */
    private static final Map<SpreadsheetIcon, String> ICON_NAMES = new HashMap<>();

    static {
        // Built through the validating constructor; (NONE, 0) passes the NONE branch.
        NONE = new SpreadsheetIcon(SpreadsheetIconStyle.NONE, 0);

        // This key is a separate instance from NONE, but lookups still work because keys compare
        // by value.
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.NONE, 0), "No Cell Icon");

        // 3, 4, 5 Arrows
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_ARROWS, 0), "Red Down Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS, 0), "Red Down Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS, 0), "Red Down Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS, 1), "Yellow Down Incline Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS, 1), "Yellow Down Incline Arrow");
        // Styles of different sizes reuse the same names at shifted ids: "Yellow Side Arrow" is id
        // 1 in THREE_ARROWS but id 2 in FIVE_ARROWS.
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_ARROWS, 1), "Yellow Side Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS, 2), "Yellow Side Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS, 2), "Yellow Up Incline Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS, 3), "Yellow Up Incline Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_ARROWS, 2), "Green Up Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS, 3), "Green Up Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS, 4), "Green Up Arrow");

        // 3, 4, 5 Arrows (Gray)
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_ARROWS_GRAY, 0), "Gray Down Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS_GRAY, 0), "Gray Down Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS_GRAY, 0), "Gray Down Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS_GRAY, 1), "Gray Down Incline Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS_GRAY, 1), "Gray Down Incline Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_ARROWS_GRAY, 1), "Gray Side Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS_GRAY, 2), "Gray Side Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS_GRAY, 2), "Gray Up Incline Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS_GRAY, 3), "Gray Up Incline Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_ARROWS_GRAY, 2), "Gray Up Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_ARROWS_GRAY, 3), "Gray Up Arrow");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_ARROWS_GRAY, 4), "Gray Up Arrow");

        // 3 Flags
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_FLAGS, 0), "Red Flag");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_FLAGS, 1), "Yellow Flag");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_FLAGS, 2), "Green Flag");

        // 3, 4 Traffic Lights
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_TRAFFIC_LIGHTS, 0), "Black CIRCLE With Border");
        // FOUR_TRAFFIC_LIGHTS has an extra black circle at id 0, so its red, yellow and green sit
        // one id higher than in THREE_TRAFFIC_LIGHTS.
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRAFFIC_LIGHTS, 0), "Red CIRCLE With Border");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_TRAFFIC_LIGHTS, 1), "Red CIRCLE With Border");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRAFFIC_LIGHTS, 1), "Yellow CIRCLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_TRAFFIC_LIGHTS, 2), "Yellow CIRCLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRAFFIC_LIGHTS, 2), "Green CIRCLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_TRAFFIC_LIGHTS, 3), "Green CIRCLE");

        // 3 Traffic Lights Rimmed
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRAFFIC_LIGHTS_RIMMED, 0), "Red Traffic Light");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRAFFIC_LIGHTS_RIMMED, 1), "Yellow Traffic Light");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRAFFIC_LIGHTS_RIMMED, 2), "Green Traffic Light");

        // 3 Signs
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SIGNS, 0), "Red DIAMOND");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SIGNS, 1), "Yellow TRIANGLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SIGNS, 2), "Green CIRCLE");

        // 3 Symbols (Circled)
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SYMBOLS_CIRCLED, 0), "Red CROSS Symbol");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SYMBOLS_CIRCLED, 1), "Yellow Exclamation Symbol");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SYMBOLS_CIRCLED, 2), "Green Check Symbol");

        // 3 Symbols
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SYMBOLS, 0), "Red CROSS");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SYMBOLS, 1), "Yellow Exclamation");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_SYMBOLS, 2), "Green Check");

        // 3 Stars
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_STARS, 0), "Silver STAR");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_STARS, 1), "Half Gold STAR");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_STARS, 2), "Gold STAR");

        // 3 Triangles
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRIANGLES, 0), "Red Down TRIANGLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRIANGLES, 1), "Yellow DASH");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.THREE_TRIANGLES, 2), "Green Up TRIANGLE");

        // 4 Red To Black
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RED_TO_BLACK, 0), "Black CIRCLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RED_TO_BLACK, 1), "Gray CIRCLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RED_TO_BLACK, 2), "Pink CIRCLE");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RED_TO_BLACK, 3), "Red CIRCLE");

        // 4, 5 Ratings
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_RATINGS, 0), "Signal Meter With No Filled Bars");
        // FOUR_RATINGS starts at one filled bar, so FOUR_RATINGS id n shows the same meter as
        // FIVE_RATINGS id n + 1.
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RATINGS, 0), "Signal Meter With One Filled Bar");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_RATINGS, 1), "Signal Meter With One Filled Bar");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RATINGS, 1), "Signal Meter With Two Filled Bars");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_RATINGS, 2), "Signal Meter With Two Filled Bars");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RATINGS, 2), "Signal Meter With Three Filled Bars");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_RATINGS, 3), "Signal Meter With Three Filled Bars");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FOUR_RATINGS, 3), "Signal Meter With Four Filled Bars");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_RATINGS, 4), "Signal Meter With Four Filled Bars");

        // 5 Quarters
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_QUARTERS, 0), "White CIRCLE (All White Quarters)");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_QUARTERS, 1), "CIRCLE With Three White Quarters");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_QUARTERS, 2), "CIRCLE With Two White Quarters");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_QUARTERS, 3), "CIRCLE With One White Quarter");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_QUARTERS, 4), "Black CIRCLE");

        // 5 Boxes
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_BOXES, 0), "Zero Filled Boxes");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_BOXES, 1), "One Filled Box");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_BOXES, 2), "Two Filled Boxes");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_BOXES, 3), "Three Filled Boxes");
        ICON_NAMES.put(new SpreadsheetIcon(SpreadsheetIconStyle.FIVE_BOXES, 4), "Four Filled Boxes");

    }

    /** Gets the count of available IDs for a specified {@code SpreadsheetIconStyle} value.
     *
     * @param iconStyle The style of the icon. The value of this argument defines the list of available values for {@code id} argument.
     * @return The count of available IDs for a specified {@code SpreadsheetIconStyle} value.
     */
    public static int getIdCount(SpreadsheetIconStyle iconStyle) {
        // A null style throws NullPointerException from the switch.
        switch (iconStyle) {
            case THREE_ARROWS:
            case THREE_ARROWS_GRAY:
            case THREE_FLAGS:
            case THREE_TRAFFIC_LIGHTS:
            case THREE_TRAFFIC_LIGHTS_RIMMED:
            case THREE_SIGNS:
            case THREE_SYMBOLS_CIRCLED:
            case THREE_SYMBOLS:
            case THREE_STARS:
            case THREE_TRIANGLES:
                return 3;

            case FOUR_ARROWS:
            case FOUR_ARROWS_GRAY:
            case FOUR_RED_TO_BLACK:
            case FOUR_RATINGS:
            case FOUR_TRAFFIC_LIGHTS:
                return 4;

            case FIVE_ARROWS:
            case FIVE_ARROWS_GRAY:
            case FIVE_RATINGS:
            case FIVE_QUARTERS:
            case FIVE_BOXES:
                return 5;
        }

        // Unlisted styles, including NONE and CUSTOM, get 0, so the constructor's range check
        // rejects every id for them. NONE is handled before that check.
        return 0;
    }

}
