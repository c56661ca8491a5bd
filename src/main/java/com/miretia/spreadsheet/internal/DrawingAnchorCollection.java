package com.miretia.spreadsheet.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchors of a sheet, in drawing order.
 */
public final class DrawingAnchorCollection {

    private final List<DrawingAnchor> anchors = new ArrayList<>();

    public DrawingAnchorCollection() {
    }

    public Iterable<DrawingAnchor> getAll() {
        return anchors;
    }

    /**
     * Adds at the end, or at the front when atFront is true.
     */
    public void add(DrawingAnchor anchor, boolean atFront) {
        if (atFront)
            anchors.add(0, anchor);
        else
            anchors.add(anchor);
    }

    public void clear() {
        anchors.clear();
    }
}
