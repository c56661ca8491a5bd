package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.io.packaging.PackagePart;
import com.miretia.internal.openxml.zza.PreservedElements;
import com.miretia.internal.zza.zza.PartRelationship;

import java.util.ArrayList;
import java.util.List;

/** What a workbook keeps beyond the model: relationships, the parts they point at, and raw elements. */
public final class PreservedWorkbookData extends PreservedPartData {

    private final List<PartRelationship> relationships = new ArrayList<>();
    private final List<PackagePart> parts = new ArrayList<>();
    private final PreservedElements elements = new PreservedElements();

    public List<PartRelationship> getRelationships() {
        return relationships;
    }

    public Iterable<PackagePart> getParts() {
        return parts;
    }

    public void addPart(PackagePart part) {
        parts.add(part);
    }

    public void addRelationship(PartRelationship relationship) {
        relationships.add(relationship);
    }

    /** Raw elements of the workbook part by name, e.g. externalReferences. */
    public PreservedElements getElements() {
        return elements;
    }
}
