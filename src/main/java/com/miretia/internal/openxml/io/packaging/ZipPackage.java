package com.miretia.internal.openxml.io.packaging;

import com.miretia.internal.openxml.xml.zzf;
import com.miretia.internal.zza.zza.zza;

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

    private final Map<String, zzd> parts = new LinkedHashMap<>();

    public static ZipPackage open(InputStream in) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            if (!entry.isDirectory())
                entries.put("/" + entry.getName(), zip.readAllBytes());

        Map<String, String> defaults = new HashMap<>();
        Map<String, String> overrides = new HashMap<>();
        byte[] contentTypes = entries.remove("/" + CONTENT_TYPES);
        if (contentTypes == null)
            throw new IOException("The package has no " + CONTENT_TYPES + ".");
        for (Iterator<com.miretia.internal.openxml.xml.zza> it = com.miretia.internal.openxml.xml.zza.read(contentTypes).zzcInternal().zzaInternal(); it.hasNext(); ) {
            com.miretia.internal.openxml.xml.zza type = it.next();
            if (type.zzaInternal().equals("Default"))
                defaults.put(type.zzaInternal("Extension").toLowerCase(), type.zzaInternal("ContentType"));
            else if (type.zzaInternal().equals("Override"))
                overrides.put(type.zzaInternal("PartName"), type.zzaInternal("ContentType"));
        }

        ZipPackage pkg = new ZipPackage();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            String name = entry.getKey();
            if (isRelationshipsPart(name))
                continue;
            String contentType = overrides.get(name);
            if (contentType == null)
                contentType = defaults.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            pkg.addPart(new zzd(contentType, entry.getValue(), name, List.of()));
        }
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            String name = entry.getKey();
            if (!isRelationshipsPart(name))
                continue;
            // /xl/_rels/workbook.xml.rels belongs to /xl/workbook.xml; the package's own /_rels/.rels is not kept.
            String folder = name.substring(0, name.lastIndexOf("/_rels/"));
            zzd part = pkg.getPart(folder + "/" + name.substring(name.lastIndexOf('/') + 1, name.length() - ".rels".length()));
            if (part != null)
                readRelationships(entry.getValue(), part.zzdInternal());
        }
        return pkg;
    }

    public void save(OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);

        zzf types = new zzf();
        types.zzaInternal("Types");
        types.zzbInternal("", CONTENT_TYPES_NAMESPACE);
        types.zzaInternal("Default");
        types.zzbInternal("Extension", (Object) "rels");
        types.zzbInternal("ContentType", (Object) RELATIONSHIPS_CONTENT_TYPE);
        types.zzbInternal();
        types.zzaInternal("Default");
        types.zzbInternal("Extension", (Object) "xml");
        types.zzbInternal("ContentType", (Object) "application/xml");
        types.zzbInternal();
        for (zzd part : parts.values()) {
            types.zzaInternal("Override");
            types.zzbInternal("PartName", (Object) part.zzcInternal());
            types.zzbInternal("ContentType", (Object) part.zzaInternal());
            types.zzbInternal();
        }
        types.zzbInternal();
        write(zip, CONTENT_TYPES, types.toByteArray());

        for (zzd part : parts.values()) {
            String name = part.zzcInternal();
            write(zip, name.substring(1), part.zzbInternal());
            if (!part.zzdInternal().isEmpty()) {
                int slash = name.lastIndexOf('/');
                write(zip, name.substring(1, slash + 1) + "_rels/" + name.substring(slash + 1) + ".rels", writeRelationships(part.zzdInternal()));
            }
        }
        zip.finish();
    }

    /** The part of that name, or null. */
    public zzd getPart(String name) {
        return parts.get(name);
    }

    public void addPart(zzd part) {
        parts.put(part.zzcInternal(), part);
        part.setOwner(this);
    }

    /** A part name not yet in the package, from a template such as /xl/pivotCache/pivotCacheDefinition1.xml. */
    public String uniquePartName(String template) {
        int dot = template.lastIndexOf('.');
        int end = dot > template.lastIndexOf('/') ? dot : template.length();
        int start = end;
        while (start > 0 && Character.isDigit(template.charAt(start - 1)))
            start--;
        for (int number = 1; ; number++) {
            String name = template.substring(0, start) + number + template.substring(end);
            if (!parts.containsKey(name))
                return name;
        }
    }

    private static boolean isRelationshipsPart(String name) {
        return name.endsWith(".rels") && name.contains("/_rels/");
    }

    private static void readRelationships(byte[] data, List<zza> relationships) throws IOException {
        for (Iterator<com.miretia.internal.openxml.xml.zza> it = com.miretia.internal.openxml.xml.zza.read(data).zzcInternal().zzaInternal(); it.hasNext(); ) {
            com.miretia.internal.openxml.xml.zza relationship = it.next();
            relationships.add(new zza(relationship.zzaInternal("Id"), relationship.zzaInternal("Type"),
                    relationship.zzaInternal("Target"), "External".equals(relationship.zzaInternal("TargetMode"))));
        }
    }

    private static byte[] writeRelationships(List<zza> relationships) {
        zzf xml = new zzf();
        xml.zzaInternal("Relationships");
        xml.zzbInternal("", RELATIONSHIPS_NAMESPACE);
        for (zza relationship : relationships) {
            xml.zzaInternal("Relationship");
            xml.zzbInternal("Id", (Object) relationship.getId());
            xml.zzbInternal("Type", (Object) relationship.getType());
            xml.zzbInternal("Target", (Object) relationship.zzaInternal());
            if (relationship.isExternal())
                xml.zzbInternal("TargetMode", (Object) "External");
            xml.zzbInternal();
        }
        xml.zzbInternal();
        return xml.toByteArray();
    }

    private static void write(ZipOutputStream zip, String entryName, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(data);
        zip.closeEntry();
    }
}
