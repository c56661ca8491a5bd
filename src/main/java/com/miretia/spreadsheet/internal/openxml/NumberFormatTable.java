package com.miretia.spreadsheet.internal.openxml;

import com.miretia.spreadsheet.internal.styles.CellNumberFormat;

import java.util.ArrayList;
import java.util.List;

/** Number formats by id as a styles part numbers them: built-in ids below 164, custom codes from 164 on. */
final class NumberFormatTable {

    private final CustomFormats customFormats = new CustomFormats();

    CustomFormats getCustomFormats() {
        return customFormats;
    }

    /** The format of an id. No styles part is read, so every id, custom ones too, is kept as it is. */
    CellNumberFormat getFormat(int id) {
        return new CellNumberFormat(id);
    }

    static final class CustomFormats {

        private final List<String> codes = new ArrayList<>();

        /** The offset of the format's code among the custom ones; a new code is added. */
        int register(CellNumberFormat format) {
            if (!codes.contains(format.getCustomCode()))
                codes.add(format.getCustomCode());
            return codes.indexOf(format.getCustomCode());
        }
    }
}
