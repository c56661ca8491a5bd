package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.internal.openxml.io.packaging.zzd;
import com.miretia.internal.openxml.zza.zzc;
import com.miretia.internal.zza.zza.zza;

import java.util.ArrayList;
import java.util.List;

/** What a workbook keeps beyond the model: relationships, the parts they point at, and raw elements. */
public final class zzo extends com.miretia.spreadsheet.internal.openxml.preservation.zzd {

    private final List<zza> relationships = new ArrayList<>();
    private final List<zzd> parts = new ArrayList<>();
    private final zzc elements = new zzc();

    public List<zza> zzfInternal() {
        return relationships;
    }

    public Iterable<zzd> zzgInternal() {
        return parts;
    }

    public void zzaInternal(zzd part) {
        parts.add(part);
    }

    public void zzaInternal(zza relationship) {
        relationships.add(relationship);
    }

    /** Raw elements of the workbook part by name, e.g. externalReferences. */
    public zzc zzaInternal() {
        return elements;
    }
}
