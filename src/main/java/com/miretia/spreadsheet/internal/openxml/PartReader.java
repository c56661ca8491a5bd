package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.ZipPackage;
import com.miretia.internal.openxml.io.packaging.PackagePart;
import com.miretia.internal.openxml.xml.XmlElement;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedPartData;

import java.io.IOException;

/** Base of the part readers: finds the part in the package, parses it and hands its root on. */
public abstract class PartReader {

    private final String partPath;
    private final PackageReadContext context;
    private PackagePart part;

    protected PartReader(String partPath, PackageReadContext context) {
        this.partPath = partPath;
        this.context = context;
    }

    /** Whether reading produced a result. */
    protected abstract boolean hasResult();

    protected abstract PreservedPartData getPreservation();

    /** Reads the root element of the part. */
    protected abstract void readRoot(XmlElement root) throws IOException;

    /** Called after the root element is read. */
    protected void afterRead() {
    }

    /** Reads the part; a part missing from the package is not read. Returns whether a result was produced. */
    public boolean read() throws IOException {
        part = context.getPackage().getPart(partPath);
        if (part == null)
            return false;
        readRoot(XmlElement.read(part.getData()));
        afterRead();
        return hasResult();
    }

    /** Preserved XML as it is kept; the outer XML already declares its namespaces. */
    protected String toPreservedXml(String rawXml) {
        return rawXml;
    }

    /** The part being read. */
    protected PackagePart getPart() {
        return part;
    }

    protected ZipPackage getPackage() {
        return context.getPackage();
    }

    protected PackageReadContext getContext() {
        return context;
    }
}
