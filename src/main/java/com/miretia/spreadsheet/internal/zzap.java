package com.miretia.spreadsheet.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchors of a sheet, in drawing order.
 */
public final class zzap {

    private final List<zzao> anchors = new ArrayList<>();

    public zzap() {
    }

    public Iterable<zzao> zzaInternal() {
        return anchors;
    }

    /**
     * Adds at the end, or at the front when atFront is true.
     */
    public void zzaInternal(zzao anchor, boolean atFront) {
        if (atFront)
            anchors.add(0, anchor);
        else
            anchors.add(anchor);
    }

    public void zzbInternal() {
        anchors.clear();
    }
}
