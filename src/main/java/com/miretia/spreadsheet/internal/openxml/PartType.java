/*
 * Each constant carries the strings needed to write a part of that kind: PivotCacheRecordsWriter,
 * for one, takes the root element name, prefix, namespace and content type of PivotCacheRecords
 * from the getters below.
 */
package com.miretia.spreadsheet.internal.openxml;

/** Part kinds and namespaces: content type, namespace, relationship type, prefix and root element. */
enum PartType {

    /**
     * Both pivot cache constants share the spreadsheet main namespace and differ only in content
     * type, relationship type and root element.
     */
    PivotCacheDefinition(
            "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml",
            "http://schemas.openxmlformats.org/spreadsheetml/2006/main",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
            "", "pivotCacheDefinition"),
    PivotCacheRecords(
            "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml",
            "http://schemas.openxmlformats.org/spreadsheetml/2006/main",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords",
            "", "pivotCacheRecords"),
    // A namespace only.
    RelationshipsOffice(null, "http://schemas.openxmlformats.org/officeDocument/2006/relationships", null, "r", null);

    /**
     * Null for RelationshipsOffice, which names a namespace and no part, so getContentType,
     * getRelationshipType and getRootElement return null for that constant.
     */
    private final String contentType;
    private final String namespace;
    private final String relationshipType;
    /**
     * Empty for both pivot cache constants and "r" for RelationshipsOffice;
     * PivotCacheRecordsWriter passes it as it stands to writeNamespace together with the
     * namespace.
     */
    private final String prefix;
    private final String rootElement;

    PartType(String contentType, String namespace, String relationshipType, String prefix, String rootElement) {
        this.contentType = contentType;
        this.namespace = namespace;
        this.relationshipType = relationshipType;
        this.prefix = prefix;
        this.rootElement = rootElement;
    }

    String getContentType() {
        return contentType;
    }

    String getNamespace() {
        return namespace;
    }

    String getRelationshipType() {
        return relationshipType;
    }

    String getPrefix() {
        return prefix;
    }

    String getRootElement() {
        return rootElement;
    }
}
