package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.XlsSaveOptions;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Settings of one .xls save. Missing options mean the defaults.
 */
class zzy {

    private final XlsSaveOptions options;

    zzy(ExcelFile file, HSSFWorkbook workbook, XlsSaveOptions options) {
        this.options = options != null ? options : new XlsSaveOptions();
    }

    XlsSaveOptions zzfInternal() {
        return options;
    }
}
