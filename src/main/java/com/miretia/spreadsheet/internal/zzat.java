package com.miretia.spreadsheet.internal;

/**
 * Version values of this build (the version matches the pom's).
 */
public final class zzat {

    private static final String VERSION = "1.0.0";

    private zzat() {
    }

    /** The build number, appended to the version in the full version. */
    public static String zzaInternal() {
        return "0";
    }

    public static String zzbInternal() {
        return VERSION;
    }

    public static String zzcInternal() {
        return "MireTia.Spreadsheet for Java " + VERSION;
    }

    /** The version handed to the licence manager. */
    public static String zzdInternal() {
        return VERSION;
    }
}
