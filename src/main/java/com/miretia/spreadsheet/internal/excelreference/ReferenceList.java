/*
 * Holds references in the order they were parsed. parse scans the text once, cuts it at spaces and
 * commas that lie outside quotes and brackets, and passes each piece to ExcelReference.parse, so a
 * piece that resolves to nothing still appears as a CONSTANT entry.
 */
package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of references, as in "A1:B2 D4" or "Data!A1,Data!C1".
 */
public final class ReferenceList implements Iterable<ExcelReference> {

    private final List<ExcelReference> references = new ArrayList<>();

    public ReferenceList() {
    }

    /**
     * Splits the text at spaces and commas outside quoted sheet names and table brackets, and reads
     * each part with ExcelReference.parse.
     */
    public static ReferenceList parse(ExcelFile file, String text, ExcelWorksheet worksheet) {
        ReferenceList list = new ReferenceList();
        int start = 0;
        boolean quoted = false;
        int brackets = 0;
        // The loop runs one position past the end and treats it as a space, so the last piece is
        // added without a separate step.
        for (int i = 0; i <= text.length(); i++) {
            char ch = i < text.length() ? text.charAt(i) : ' ';
            // Each quote flips the quoted state, so a doubled quote flips twice and the scan stays
            // inside the name; brackets count nesting, as in Sales[[#This Row],[Amount]].
            if (ch == '\'')
                quoted = !quoted;
            else if (!quoted && ch == '[')
                brackets++;
            else if (!quoted && ch == ']')
                brackets--;
            else if (!quoted && brackets == 0 && (ch == ' ' || ch == ',')) {
                // Separators in a row, as in "A1, B2", leave empty pieces, and these are skipped.
                if (i > start)
                    list.add(ExcelReference.parse(file, text.substring(start, i), worksheet));
                start = i + 1;
            }
        }
        return list;
    }

    public void add(ExcelReference reference) {
        references.add(reference);
    }

    public int getCount() {
        return references.size();
    }

    public ExcelReference getReference(int index) {
        return references.get(index);
    }

    /**
     * The references as text, joined with the separator.
     */
    public String join(char separator) {
        StringBuilder text = new StringBuilder();
        for (ExcelReference reference : references) {
            // The separator goes only between references, and an empty list gives an empty string.
            if (text.length() > 0)
                text.append(separator);
            text.append(reference);
        }
        return text.toString();
    }

    @Override
    public Iterator<ExcelReference> iterator() {
        return references.iterator();
    }
}
