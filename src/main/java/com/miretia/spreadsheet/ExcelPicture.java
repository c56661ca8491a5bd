package com.miretia.spreadsheet;

import java.util.Locale;

/**
 * A picture on a sheet.
 */
public final class ExcelPicture {

    private ExcelPicture() {
    }

    /**
     * The format named by the file extension. An unknown extension throws when throwIfUnknown is
     * true and gives null otherwise.
     */
    public static ExcelPictureFormat formatFromPath(String path, boolean throwIfUnknown) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return ExcelPictureFormat.JPEG;
            case "png":
                return ExcelPictureFormat.PNG;
            case "gif":
                return ExcelPictureFormat.GIF;
            case "bmp":
                return ExcelPictureFormat.BMP;
            case "tif":
            case "tiff":
                return ExcelPictureFormat.TIFF;
            case "emf":
                return ExcelPictureFormat.EMF;
            case "wmf":
                return ExcelPictureFormat.WMF;
            default:
                if (throwIfUnknown)
                    throw new IllegalArgumentException("Unsupported picture format: " + path);
                return null;
        }
    }
}
