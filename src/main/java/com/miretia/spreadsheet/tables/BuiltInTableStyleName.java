/*
 * Lists the built-in table styles: 21 light, 28 medium and 11 dark. Each constant holds the name a
 * file stores for it, which is TableStyle followed by its group and number. getDescription gives
 * that stored text for writing.
 */
package com.miretia.spreadsheet.tables;

/** The built-in table styles. */
public enum BuiltInTableStyleName {
    /**
     * The constants run in the order of their stored names, and ordinal() is the position in this
     * list, so putting a new constant in the middle shifts the ordinals of every constant after
     * it.
     */
    LIGHT1("TableStyleLight1"),
    LIGHT2("TableStyleLight2"),
    LIGHT3("TableStyleLight3"),
    LIGHT4("TableStyleLight4"),
    LIGHT5("TableStyleLight5"),
    LIGHT6("TableStyleLight6"),
    LIGHT7("TableStyleLight7"),
    LIGHT8("TableStyleLight8"),
    LIGHT9("TableStyleLight9"),
    LIGHT10("TableStyleLight10"),
    LIGHT11("TableStyleLight11"),
    LIGHT12("TableStyleLight12"),
    LIGHT13("TableStyleLight13"),
    LIGHT14("TableStyleLight14"),
    LIGHT15("TableStyleLight15"),
    LIGHT16("TableStyleLight16"),
    LIGHT17("TableStyleLight17"),
    LIGHT18("TableStyleLight18"),
    LIGHT19("TableStyleLight19"),
    LIGHT20("TableStyleLight20"),
    LIGHT21("TableStyleLight21"),
    /**
     * The medium group starts here; MEDIUM2 is stored as "TableStyleMedium2", so valueOf gives a
     * constant only for the enum name, and stored text must be matched against getDescription
     * instead.
     */
    MEDIUM1("TableStyleMedium1"),
    MEDIUM2("TableStyleMedium2"),
    MEDIUM3("TableStyleMedium3"),
    MEDIUM4("TableStyleMedium4"),
    MEDIUM5("TableStyleMedium5"),
    MEDIUM6("TableStyleMedium6"),
    MEDIUM7("TableStyleMedium7"),
    MEDIUM8("TableStyleMedium8"),
    MEDIUM9("TableStyleMedium9"),
    MEDIUM10("TableStyleMedium10"),
    MEDIUM11("TableStyleMedium11"),
    MEDIUM12("TableStyleMedium12"),
    MEDIUM13("TableStyleMedium13"),
    MEDIUM14("TableStyleMedium14"),
    MEDIUM15("TableStyleMedium15"),
    MEDIUM16("TableStyleMedium16"),
    MEDIUM17("TableStyleMedium17"),
    MEDIUM18("TableStyleMedium18"),
    MEDIUM19("TableStyleMedium19"),
    MEDIUM20("TableStyleMedium20"),
    MEDIUM21("TableStyleMedium21"),
    MEDIUM22("TableStyleMedium22"),
    MEDIUM23("TableStyleMedium23"),
    MEDIUM24("TableStyleMedium24"),
    MEDIUM25("TableStyleMedium25"),
    MEDIUM26("TableStyleMedium26"),
    MEDIUM27("TableStyleMedium27"),
    MEDIUM28("TableStyleMedium28"),
    /**
     * The dark group runs from 1 to 11, the last constants in the list.
     */
    DARK1("TableStyleDark1"),
    DARK2("TableStyleDark2"),
    DARK3("TableStyleDark3"),
    DARK4("TableStyleDark4"),
    DARK5("TableStyleDark5"),
    DARK6("TableStyleDark6"),
    DARK7("TableStyleDark7"),
    DARK8("TableStyleDark8"),
    DARK9("TableStyleDark9"),
    DARK10("TableStyleDark10"),
    DARK11("TableStyleDark11");

    /**
     * Set once per constant and never changed.
     */
    private final String description;

    BuiltInTableStyleName(String description) {
        this.description = description;
    }

    /** The style's name as stored in a file, e.g. "TableStyleMedium2". */
    public String getDescription() {
        // The text is exactly as given in the constant's declaration, with its case.
        return description;
    }
}
