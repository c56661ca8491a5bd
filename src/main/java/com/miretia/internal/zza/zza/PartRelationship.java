package com.miretia.internal.zza.zza;

import java.util.function.Predicate;

/** A relationship of a package part: id, type, target and whether the target is external. */
public final class PartRelationship {

    private final String id;
    private final String type;
    private final String target;
    private final boolean external;

    public PartRelationship(String id, String type, String target, boolean external) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.external = external;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /** The target, relative to the source part unless external. */
    public String getTarget() {
        return target;
    }

    public boolean isExternal() {
        return external;
    }

    /** A copy of the relationship. The filter is passed as null by the only caller and not used. */
    public PartRelationship copy(Predicate<?> filter) {
        return new PartRelationship(id, type, target, external);
    }
}
