/*
 * Reads and writes a zip package of parts. open collects every non-directory entry, takes out the
 * content types entry, builds one part for each remaining non-relationships entry, and only then
 * attaches each relationships entry to the part it belongs to. save writes a fresh content types
 * entry first, then each part followed by its relationships entry if it has any. Parts keep
 * insertion order, which is the order in which they are written.
 */
package com.miretia.internal.openxml.io.packaging;

import com.miretia.internal.openxml.xml.XmlElement;
import com.miretia.internal.openxml.xml.XmlWriter;
import com.miretia.internal.zza.zza.PartRelationship;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A zip package of parts: [Content_Types].xml gives each part's content type, and
 * folder/_rels/name.rels holds the relationships a part starts.
 */
public final class ZipPackage {

    private static final String CONTENT_TYPES = "[Content_Types].xml";
    private static final String CONTENT_TYPES_NAMESPACE = "http://schemas.openxmlformats.org/package/2006/content-types";
    private static final String RELATIONSHIPS_NAMESPACE = "http://schemas.openxmlformats.org/package/2006/relationships";
    private static final String RELATIONSHIPS_CONTENT_TYPE = "application/vnd.openxmlformats-package.relationships+xml";

    /**
     * Keyed by absolute part name. LinkedHashMap keeps the entry order from open and the order of
     * addPart calls; adding an existing name replaces that part in its old position.
     */
    private final Map<String, PackagePart> parts = new LinkedHashMap<>();

    public static ZipPackage open(InputStream in) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        // zip.readAllBytes stops at the end of the current entry. The leading slash makes entry
        // names match part names such as /xl/workbook.xml.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            if (!entry.isDirectory())
                entries.put("/" + entry.getName(), zip.readAllBytes());

        Map<String, String> defaults = new HashMap<>();
        Map<String, String> overrides = new HashMap<>();
        // Removed so that it never becomes a part; save always writes a new one.
        byte[] contentTypes = entries.remove("/" + CONTENT_TYPES);
        if (contentTypes == null)
            throw new IOException("The package has no " + CONTENT_TYPES + ".");
        for (Iterator<XmlElement> it = XmlElement.read(contentTypes).getChildren().iterator(); it.hasNext(); ) {
            XmlElement type = it.next();
            // Default extensions are lowercased so that extension lookups ignore case, while
            // Override part names must match exactly. Any other child element is ignored.
            if (type.getLocalName().equals("Default"))
                defaults.put(type.getAttribute("Extension").toLowerCase(), type.getAttribute("ContentType"));
            else if (type.getLocalName().equals("Override"))
                overrides.put(type.getAttribute("PartName"), type.getAttribute("ContentType"));
        }

        ZipPackage pkg = new ZipPackage();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            String name = entry.getKey();
            // Relationships entries wait for the second loop, because the parts they attach to
            // must exist first.
            if (isRelationshipsPart(name))
                continue;
            String contentType = overrides.get(name);
            // Without an Override, the text after the last dot is the extension; e.g.
            // /xl/media/image1.PNG looks up "png". A part with neither gets a null content type.
            if (contentType == null)
                contentType = defaults.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            pkg.addPart(new PackagePart(contentType, entry.getValue(), name, List.of()));
        }
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            String name = entry.getKey();
            if (!isRelationshipsPart(name))
                continue;
            // /xl/_rels/workbook.xml.rels belongs to /xl/workbook.xml; the package's own /_rels/.rels is not kept.
            String folder = name.substring(0, name.lastIndexOf("/_rels/"));
            // e.g. folder /xl and file workbook.xml.rels give /xl/workbook.xml. For /_rels/.rels
            // the result is "/", which names no part.
            PackagePart part = pkg.getPart(folder + "/" + name.substring(name.lastIndexOf('/') + 1, name.length() - ".rels".length()));
            if (part != null)
                readRelationships(entry.getValue(), part.getRelationships());
        }
        return pkg;
    }

    public void save(OutputStream out) throws IOException {
        // finish completes the zip without closing it, so the caller's stream stays open.
        ZipOutputStream zip = new ZipOutputStream(out);

        XmlWriter types = new XmlWriter();
        types.startElement("Types");
        types.writeNamespace("", CONTENT_TYPES_NAMESPACE);
        // Only rels and xml get Default entries; every part also gets its own Override, so its
        // content type is kept whatever its extension.
        types.startElement("Default");
        types.writeAttribute("Extension", "rels");
        types.writeAttribute("ContentType", RELATIONSHIPS_CONTENT_TYPE);
        types.endElement();
        types.startElement("Default");
        types.writeAttribute("Extension", "xml");
        types.writeAttribute("ContentType", "application/xml");
        types.endElement();
        for (PackagePart part : parts.values()) {
            types.startElement("Override");
            types.writeAttribute("PartName", part.getName());
            types.writeAttribute("ContentType", part.getContentType());
            types.endElement();
        }
        types.endElement();
        write(zip, CONTENT_TYPES, types.toByteArray());

        for (PackagePart part : parts.values()) {
            String name = part.getName();
            // Entry names drop the leading slash that part names carry.
            write(zip, name.substring(1), part.getData());
            if (!part.getRelationships().isEmpty()) {
                int slash = name.lastIndexOf('/');
                // e.g. /xl/workbook.xml gets xl/_rels/workbook.xml.rels, the layout that open
                // reads back.
                write(zip, name.substring(1, slash + 1) + "_rels/" + name.substring(slash + 1) + ".rels", writeRelationships(part.getRelationships()));
            }
        }
        zip.finish();
    }

    /** The part of that name, or null. */
    public PackagePart getPart(String name) {
        return parts.get(name);
    }

    public void addPart(PackagePart part) {
        parts.put(part.getName(), part);
        // Setting the owner lets PackagePart.getRelatedPart resolve relationship targets against
        // this package.
        part.setOwner(this);
    }

    /** A part name not yet in the package, from a template such as /xl/pivotCache/pivotCacheDefinition1.xml. */
    public String uniquePartName(String template) {
        int dot = template.lastIndexOf('.');
        // The number goes just before the extension dot, or at the end when there is no dot or the
        // last dot lies in a folder name.
        int end = dot > template.lastIndexOf('/') ? dot : template.length();
        int start = end;
        // Trailing digits are stripped, then numbers from 1 upward are tried; e.g. the template
        // above, with definitions 1 and 2 present, gives pivotCacheDefinition3.xml.
        while (start > 0 && Character.isDigit(template.charAt(start - 1)))
            start--;
        for (int number = 1; ; number++) {
            String name = template.substring(0, start) + number + template.substring(end);
            if (!parts.containsKey(name))
                return name;
        }
    }

    private static boolean isRelationshipsPart(String name) {
        // Both the suffix and a _rels folder are required, so a file ending in .rels that lies
        // elsewhere stays an ordinary part.
        return name.endsWith(".rels") && name.contains("/_rels/");
    }

    private static void readRelationships(byte[] data, List<PartRelationship> relationships) throws IOException {
        for (Iterator<XmlElement> it = XmlElement.read(data).getChildren().iterator(); it.hasNext(); ) {
            XmlElement relationship = it.next();
            // Every child element is read as a relationship without checking its name; a target
            // counts as external only when TargetMode is exactly "External".
            relationships.add(new PartRelationship(relationship.getAttribute("Id"), relationship.getAttribute("Type"),
                    relationship.getAttribute("Target"), "External".equals(relationship.getAttribute("TargetMode"))));
        }
    }

    private static byte[] writeRelationships(List<PartRelationship> relationships) {
        XmlWriter xml = new XmlWriter();
        xml.startElement("Relationships");
        xml.writeNamespace("", RELATIONSHIPS_NAMESPACE);
        for (PartRelationship relationship : relationships) {
            xml.startElement("Relationship");
            xml.writeAttribute("Id", relationship.getId());
            xml.writeAttribute("Type", relationship.getType());
            xml.writeAttribute("Target", relationship.getTarget());
            // Internal targets write no TargetMode, which readRelationships reads back as
            // internal.
            if (relationship.isExternal())
                xml.writeAttribute("TargetMode", "External");
            xml.endElement();
        }
        xml.endElement();
        return xml.toByteArray();
    }

    private static void write(ZipOutputStream zip, String entryName, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(data);
        zip.closeEntry();
    }
}
