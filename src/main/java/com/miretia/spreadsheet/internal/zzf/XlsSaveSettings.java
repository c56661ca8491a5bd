/*
 * Holds the options of one .xls save, so a save that was given no options still reads a full set.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.XlsSaveOptions;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Settings of one .xls save. Missing options mean the defaults.
 */
class XlsSaveSettings {

    private final XlsSaveOptions options;

    XlsSaveSettings(ExcelFile file, HSSFWorkbook workbook, XlsSaveOptions options) {
        // A null here becomes a new options object, so getOptions never returns null and callers
        // need no null check.
        this.options = options != null ? options : new XlsSaveOptions();
    }

    XlsSaveOptions getOptions() {
        return options;
    }
}
