package com.miretia.spreadsheet.internal.openxml;

import com.miretia.spreadsheet.internal.styles.zzal;

import java.util.ArrayList;
import java.util.List;

/** Number formats by id as a styles part numbers them: built-in ids below 164, custom codes from 164 on. */
final class NumberFormatTable {

    static final int FIRST_CUSTOM_ID = 164;

    private final CustomFormats customFormats = new CustomFormats();

    CustomFormats zzaInternal() {
        return customFormats;
    }

    /** The format of an id. A custom id this table does not know keeps its id. */
    zzal zzdInternal(int id) {
        int offset = id - FIRST_CUSTOM_ID;
        return offset >= 0 && offset < customFormats.codes.size() ? customFormats.codes.get(offset) : new zzal(id);
    }

    static final class CustomFormats {

        private final List<zzal> codes = new ArrayList<>();

        /** The offset of the format's code among the custom ones; a new code is added. */
        int zzaInternal(zzal format) {
            for (int i = 0; i < codes.size(); i++)
                if (codes.get(i).zzbInternal().equals(format.zzbInternal()))
                    return i;
            codes.add(format);
            return codes.size() - 1;
        }
    }
}
