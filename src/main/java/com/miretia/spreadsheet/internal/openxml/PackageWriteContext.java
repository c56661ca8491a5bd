package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.ZipPackage;

/** What the part writers of one package share: the package and its custom number formats. */
public final class PackageWriteContext {

    private final ZipPackage pkg;
    private final NumberFormatTable numberFormats = new NumberFormatTable();

    public PackageWriteContext(ZipPackage pkg) {
        this.pkg = pkg;
    }

    public ZipPackage getPackage() {
        return pkg;
    }

    /** The formats registered while writing; a styles part written afterwards lists them. */
    NumberFormatTable getNumberFormats() {
        return numberFormats;
    }
}
