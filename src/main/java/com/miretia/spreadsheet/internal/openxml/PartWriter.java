package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.PackagePart;
import com.miretia.internal.openxml.xml.XmlWriter;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedPartData;

import java.io.IOException;
import java.util.List;

/** Base of the part writers: creates the part under a unique name and writes its body. */
public abstract class PartWriter {

    private final PackageWriteContext context;
    private PackagePart part;

    protected PartWriter(PackageWriteContext context) {
        this.context = context;
    }

    /** Whether the part is written at all. */
    protected abstract boolean shouldWrite();

    protected abstract PreservedPartData getPreservation();

    /** Part name template; the number in it is replaced by the first one free in the package. */
    protected abstract String getPartNameTemplate();

    /** Content type of the part. */
    protected abstract String getContentType();

    /** Writes the root element. */
    protected abstract void writeRoot(XmlWriter xmlWriter) throws IOException;

    /** Writes the part and returns its name, or null when it is skipped. */
    public String write() throws IOException {
        if (!shouldWrite())
            return null;
        // The part is in the package while its body is written, so parts it adds get other names
        // and its relationships can be added as it goes.
        part = new PackagePart(getContentType(), new byte[0], context.getPackage().uniquePartName(getPartNameTemplate()), List.of());
        context.getPackage().addPart(part);
        XmlWriter xmlWriter = new XmlWriter();
        writeRoot(xmlWriter);
        part.setData(xmlWriter.toByteArray());
        return part.getName();
    }

    /** The name of the part being written. */
    protected String getPartName() {
        return part.getName();
    }

    protected PackageWriteContext getContext() {
        return context;
    }

    /** The part being written, which keeps its relationships. */
    protected PackagePart getPart() {
        return part;
    }
}
