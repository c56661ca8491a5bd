package com.miretia.internal.openxml.io.packaging;

import com.miretia.internal.zza.zza.PartRelationship;

import java.util.ArrayList;
import java.util.List;

/** One part of a package: content type, bytes, name and the relationships it starts. */
public final class PackagePart {

    private final String contentType;
    private byte[] data;
    private final String name;
    private final List<PartRelationship> relationships;
    private ZipPackage owner;

    public PackagePart(String contentType, byte[] data, String name, List<PartRelationship> relationships) {
        this.contentType = contentType;
        this.data = data;
        this.name = name;
        this.relationships = new ArrayList<>(relationships);
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }

    /** The part name. */
    public String getName() {
        return name;
    }

    public List<PartRelationship> getRelationships() {
        return relationships;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    void setOwner(ZipPackage owner) {
        this.owner = owner;
    }

    /** The part name if this part belongs to the package, else null. */
    public String getNameIn(ZipPackage pkg) {
        return pkg.getPart(name) == this ? name : null;
    }

    /** The part an internal relationship of this part points at, or null. */
    public PackagePart getRelatedPart(String relationshipId) {
        for (PartRelationship relationship : relationships)
            if (relationship.getId().equals(relationshipId))
                return relationship.isExternal() || owner == null ? null : owner.getPart(PartPaths.resolve(name, relationship.getTarget()));
        return null;
    }

    /** Adds a relationship and returns its new id. */
    public String addRelationship(String type, String target, boolean external) {
        int number = relationships.size() + 1;
        while (hasId("rId" + number))
            number++;
        relationships.add(new PartRelationship("rId" + number, type, target, external));
        return "rId" + number;
    }

    private boolean hasId(String id) {
        for (PartRelationship relationship : relationships)
            if (relationship.getId().equals(id))
                return true;
        return false;
    }
}
