package com.miretia.spreadsheet.internal.zzf;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Workbook-level state while saving: the workbook being filled and its colour palette.
 */
class XlsWorkbookHelper {

    private final HSSFWorkbook workbook;
    private final XlsColorPalette palette;

    XlsWorkbookHelper(HSSFWorkbook workbook) {
        this.workbook = workbook;
        this.palette = new XlsColorPalette(workbook.getCustomPalette());
    }

    HSSFWorkbook getWorkbook() {
        return workbook;
    }

    XlsColorPalette getPalette() {
        return palette;
    }
}
