/*
 * Builds a records part holding only a root element with count 0, adds it to the package under a
 * free name taken from the records template, and returns that name to the caller.
 */
package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.ZipPackage;
import com.miretia.internal.openxml.io.packaging.PackagePart;
import com.miretia.internal.openxml.xml.XmlWriter;

import java.util.List;

/** Writer of an empty pivot cache records part. */
final class PivotCacheRecordsWriter {

    private PivotCacheRecordsWriter() {
    }

    /** Adds the part to the package and returns its name. */
    static String write(PackageWriteContext context) {
        XmlWriter xmlWriter = new XmlWriter();
        xmlWriter.startElement(PartType.PivotCacheRecords.getRootElement());
        xmlWriter.writeNamespace(PartType.PivotCacheRecords.getPrefix(), PartType.PivotCacheRecords.getNamespace());
        xmlWriter.writeAttribute("count", 0);
        xmlWriter.endElement();

        ZipPackage pkg = context.getPackage();
        // The name is chosen before the part is added, so each call yields a separate records part
        // rather than replacing an earlier one.
        String name = pkg.uniquePartName("/xl/pivotCache/pivotCacheRecords1.xml");
        pkg.addPart(new PackagePart(PartType.PivotCacheRecords.getContentType(), xmlWriter.toByteArray(), name, List.of()));
        return name;
    }
}
