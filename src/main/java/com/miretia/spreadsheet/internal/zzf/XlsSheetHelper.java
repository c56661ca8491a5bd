/*
 * Carries the workbook helper to sheet-level saving code; fill makes one per sheet, all over the
 * same helper.
 */
package com.miretia.spreadsheet.internal.zzf;

/**
 * Sheet-level state while saving.
 */
class XlsSheetHelper {

    private final XlsWorkbookHelper workbookHelper;

    XlsSheetHelper(XlsWorkbookHelper workbookHelper) {
        this.workbookHelper = workbookHelper;
    }

    XlsWorkbookHelper getWorkbookHelper() {
        return workbookHelper;
    }
}
