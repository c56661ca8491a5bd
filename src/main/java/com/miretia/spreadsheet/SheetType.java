/*
 * The kinds of sheet a workbook can hold; worksheets only here.
 */
package com.miretia.spreadsheet;

public enum SheetType {
    WORKSHEET
}
