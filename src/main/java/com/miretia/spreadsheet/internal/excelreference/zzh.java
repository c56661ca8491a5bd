package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of references, as in "A1:B2 D4" or "Data!A1,Data!C1".
 */
public final class zzh implements Iterable<zzf> {

    private final List<zzf> references = new ArrayList<>();

    public zzh() {
    }

    /**
     * Splits the text at spaces and commas outside quoted sheet names and table brackets, and reads
     * each part with zzf.zzbInternal.
     */
    public static zzh zzaInternal(ExcelFile file, String text, ExcelWorksheet worksheet) {
        zzh list = new zzh();
        int start = 0;
        boolean quoted = false;
        int brackets = 0;
        for (int i = 0; i <= text.length(); i++) {
            char ch = i < text.length() ? text.charAt(i) : ' ';
            if (ch == '\'')
                quoted = !quoted;
            else if (!quoted && ch == '[')
                brackets++;
            else if (!quoted && ch == ']')
                brackets--;
            else if (!quoted && brackets == 0 && (ch == ' ' || ch == ',')) {
                if (i > start)
                    list.add(zzf.zzbInternal(file, text.substring(start, i), worksheet));
                start = i + 1;
            }
        }
        return list;
    }

    public void add(zzf reference) {
        references.add(reference);
    }

    public int zzaInternal() {
        return references.size();
    }

    public zzf zzaInternal(int index) {
        return references.get(index);
    }

    /**
     * The references as text, joined with the separator.
     */
    public String zzaInternal(char separator) {
        StringBuilder text = new StringBuilder();
        for (zzf reference : references) {
            if (text.length() > 0)
                text.append(separator);
            text.append(reference);
        }
        return text.toString();
    }

    @Override
    public Iterator<zzf> iterator() {
        return references.iterator();
    }
}
