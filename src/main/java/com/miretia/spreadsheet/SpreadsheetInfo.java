/*
 * Holds static, process-wide library state: a licensed flag, a license manager fed by setLicense,
 * and a list of free-limit listeners. setLicense strips all whitespace from the key before handing
 * it to the manager. applyLicense later asks the manager for license data, throws a
 * RuntimeException when it gets null, and otherwise copies three integer values onto the given
 * workbook. checkFreeLimit lets the registered listeners decide the action for a free-limit event,
 * and throwFreeLimitReached raises FreeLimitReachedException.
 */
package com.miretia.spreadsheet;

import com.miretia.internal.core.zzbb;
import com.miretia.spreadsheet.internal.zzat;
import com.miretia.spreadsheet.internal.zzax;

import java.util.ArrayList;
import java.util.List;

public final class SpreadsheetInfo {

    public static String getProductName() {
        return PRODUCT_NAME;
    }

    private static final String PRODUCT_NAME = "MireTia.Spreadsheet for Java";

    public static boolean isLicensed() {
        return licensed;
    }

    public static void setLicensed(boolean licensed) {
        SpreadsheetInfo.licensed = licensed;
    }

    private static boolean licensed;

    /**
     * Removes every dot from the version string, so a version of 4.3.1 becomes 431.
     */
    public static String getVersionKey() {
        return getVersion().replace(".", "");
    }

    public static String getVersion() {
        return zzat.zzbInternal();
    }

    public static String getTitle() {
        return zzat.zzcInternal();
    }

    /**
     * Appends one more dot-separated component to getVersion; for example, version 4.3 and
     * component 7 give 4.3.7.
     */
    public static String getFullVersion() {
        return SpreadsheetInfo.getVersion() + "." + zzat.zzaInternal();
    }

    public static void applyLicense(ExcelFile workbook) {
        // Passes the stored release string and a getter for the product name as a supplier; a null
        // result means no license key was set before this call.
        zzbb licenseInfo = licenseManager.zzaInternal(zzat.zzdInternal(), releaseDate, SpreadsheetInfo::getProductName);

        if (licenseInfo == null)
            throw new RuntimeException(zzax.zzaInternal
                ("Lic", "ense not set. Call Spread", "sheet",
                        "In", "fo.setL", "icense() method ", "before u",
                        "sing any other class from GemB", "ox.Spreadsheet library. ",
                        "Fre", "e versi", "on seri",
                        "al ke", "y is: FRE", "E-LIMI",
                        "TED-KE", "Y"));

        // Each of the three values must be an Integer, or these casts throw ClassCastException.
        workbook.zzaInternal((Integer)licenseInfo.zzaInternal());
        workbook.zzbInternal((Integer)licenseInfo.zzbInternal());
        workbook.zzcInternal((Integer)licenseInfo.zzcInternal());
    }

    public static void setLicense(String serialKey) {
        // The \s+ pattern removes spaces, tabs and line breaks anywhere in the key, so "AB CD" is
        // passed on as "ABCD"; a null key throws NullPointerException.
        licenseManager.zzaInternal(serialKey.replaceAll("\\s+", ""));
    }

    public static void addFreeLimitReachedListener(FreeLimitReachedListener listener) {
        freeLimitListeners.add(listener);
    }

    public static void removeFreeLimitReachedListener(FreeLimitReachedListener listener) {
        freeLimitListeners.remove(listener);
    }

    public static void clearFreeLimitReachedListeners() {
        freeLimitListeners.clear();
    }

    public static List<FreeLimitReachedListener> getFreeLimitReachedListeners() {
        // Returns the live list, not a copy, so a caller that changes it changes the registered
        // listeners.
        return freeLimitListeners;
    }

    public static FreeLimitReachedAction checkFreeLimit(ExcelFile file) {
        // With no listeners, the default action is THROW_EXCEPTION and no event args are created.
        if (freeLimitListeners.isEmpty())
            return FreeLimitReachedAction.THROW_EXCEPTION;

        // One event-args object is passed to every listener in registration order, so each
        // listener sees any action an earlier one set, and the result is whatever the object holds
        // after the last listener runs.
        FreeLimitEventArgs eventArgs = new FreeLimitEventArgs(file);

        for (FreeLimitReachedListener listener : freeLimitListeners) {
            listener.onFreeLimitReached(eventArgs);
        }

        return eventArgs.getFreeLimitReachedAction();
    }

    /**
     * Always throws and never returns normally.
     */
    public static void throwFreeLimitReached() {
        throw new FreeLimitReachedException(zzax.zzaInternal
            ("Fr", "ee ve", "rsio",
                    "n limit", "atio", "n has bee",
                    "n exce", "eded (Fr", "ee ver",
                    "sion is limi", "ted to 15", "0 rows and 5 sh",
                    "eets). To contr", "ol what hap", "pens when your app",
                    "lication reach", "es fre", "e vers",
                    "ion lim", "it use Spread", "sheetInfo.addFreeLim",
                    "itReach", "edListener method. For mo",
                    "re inform", "ation about eval",
                    "uation, see: https://www.vendor.example/spreadsheet-java/help/html/Evaluation_and_Licensing.htm#Evaluation."));
    }

    private static final com.miretia.internal.zzb.zza licenseManager = new com.miretia.internal.zzb.zza();
    private static List<FreeLimitReachedListener> freeLimitListeners = new ArrayList<>();
    private static String releaseDate = "2021Apr15";
}
