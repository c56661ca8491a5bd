package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.ZipPackage;

/** What the part readers of one package share: the package and its number formats. */
public final class PackageReadContext {

    private final ZipPackage pkg;
    private final NumberFormatTable numberFormats = new NumberFormatTable();

    public PackageReadContext(ZipPackage pkg) {
        this.pkg = pkg;
    }

    public ZipPackage getPackage() {
        return pkg;
    }

    NumberFormatTable getNumberFormats() {
        return numberFormats;
    }
}
