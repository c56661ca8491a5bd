package com.miretia.spreadsheet.internal.styles;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Gives access to a style record (StyleRecord). Reads go through the Function overload and changes
 * through the Consumer overload, so the holder decides which record they reach.
 */
public interface StyleAccessor {

    StyleRecord getStyle();

    void setStyle(StyleRecord style);

    <TValue> TValue read(Function<StyleRecord, TValue> selector);

    void update(Consumer<StyleRecord> action);

    boolean getColorFlag();

    ColorPalette getPalette();
}
