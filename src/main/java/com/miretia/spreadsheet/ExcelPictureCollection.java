package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.Drawable;

import java.util.Collections;
import java.util.Iterator;

/**
 * Pictures of a sheet. Nothing adds pictures, so the collection stays empty and widens no bounds.
 */
public final class ExcelPictureCollection implements Iterable<ExcelPicture>, Drawable {

    public ExcelPictureCollection(ExcelWorksheet worksheet) {
    }

    public ExcelPictureCollection(ExcelWorksheet worksheet, ExcelPictureCollection source) {
    }

    public void clear() {
    }

    @Override
    public Iterator<ExcelPicture> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public void extendBounds(RowColumn bounds) {
    }
}
