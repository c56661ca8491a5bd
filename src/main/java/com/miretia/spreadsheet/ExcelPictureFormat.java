/*
 * The picture formats ExcelPicture.formatFromPath maps file extensions onto.
 */
package com.miretia.spreadsheet;

public enum ExcelPictureFormat {
    JPEG,
    PNG,
    GIF,
    BMP,
    TIFF,
    EMF,
    WMF
}
