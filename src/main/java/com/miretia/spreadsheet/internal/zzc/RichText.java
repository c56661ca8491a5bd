package com.miretia.spreadsheet.internal.zzc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rich text: runs of text, each with its own font.
 */
public final class RichText implements Iterable<FontHolder> {

    private final List<FontHolder> runs;

    public RichText(List<FontHolder> runs) {
        this.runs = new ArrayList<>(runs);
    }

    @Override
    public Iterator<FontHolder> iterator() {
        return runs.iterator();
    }

    /**
     * The plain text of all runs.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (FontHolder run : runs)
            text.append(run.getText());
        return text.toString();
    }
}
