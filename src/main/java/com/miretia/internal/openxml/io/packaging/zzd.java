package com.miretia.internal.openxml.io.packaging;

import com.miretia.internal.zza.zza.zza;

import java.util.ArrayList;
import java.util.List;

/** One part of a package: content type, bytes, name and the relationships it starts. */
public final class zzd {

    private final String contentType;
    private byte[] data;
    private final String name;
    private final List<zza> relationships;
    private ZipPackage owner;

    public zzd(String contentType, byte[] data, String name, List<zza> relationships) {
        this.contentType = contentType;
        this.data = data;
        this.name = name;
        this.relationships = new ArrayList<>(relationships);
    }

    public String zzaInternal() {
        return contentType;
    }

    public byte[] zzbInternal() {
        return data;
    }

    /** The part name. */
    public String zzcInternal() {
        return name;
    }

    public List<zza> zzdInternal() {
        return relationships;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    void setOwner(ZipPackage owner) {
        this.owner = owner;
    }

    /** The part name if this part belongs to the package, else null. */
    public String zzaInternal(ZipPackage pkg) {
        return pkg.getPart(name) == this ? name : null;
    }

    /** The part an internal relationship of this part points at, or null. */
    public zzd zzcInternal(String relationshipId) {
        for (zza relationship : relationships)
            if (relationship.getId().equals(relationshipId))
                return relationship.isExternal() || owner == null ? null : owner.getPart(zzc.resolve(name, relationship.zzaInternal()));
        return null;
    }

    /** Adds a relationship and returns its new id. */
    public String zzaInternal(String type, String target, boolean external) {
        int number = relationships.size() + 1;
        while (hasId("rId" + number))
            number++;
        relationships.add(new zza("rId" + number, type, target, external));
        return "rId" + number;
    }

    private boolean hasId(String id) {
        for (zza relationship : relationships)
            if (relationship.getId().equals(id))
                return true;
        return false;
    }
}
