package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.ZipPackage;
import com.miretia.internal.openxml.io.packaging.zzd;
import com.miretia.internal.openxml.xml.zza;

import java.io.IOException;

/** Base of the part readers: finds the part in the package, parses it and hands its root on. */
public abstract class zzs {

    private final String partPath;
    private final zzah context;
    private zzd part;

    protected zzs(String partPath, zzah context) {
        this.partPath = partPath;
        this.context = context;
    }

    /** Whether reading produced a result. */
    protected abstract boolean zzaInternal();

    protected abstract com.miretia.spreadsheet.internal.openxml.preservation.zzd zzbInternal();

    /** Reads the root element of the part. */
    protected abstract void zzaInternal(zza root) throws IOException;

    /** Called after the root element is read. */
    protected void zzcInternal() {
    }

    /** Reads the part; a part missing from the package is not read. Returns whether a result was produced. */
    public boolean zzhInternal() throws IOException {
        part = context.getPackage().getPart(partPath);
        if (part == null)
            return false;
        zzaInternal(zza.read(part.zzbInternal()));
        zzcInternal();
        return zzaInternal();
    }

    /** Preserved XML as it is kept; the outer XML already declares its namespaces. */
    protected String zzaInternal(String rawXml) {
        return rawXml;
    }

    /** The part being read. */
    protected zzd zzfInternal() {
        return part;
    }

    protected ZipPackage zzdInternal() {
        return context.getPackage();
    }

    protected zzah zzeInternal() {
        return context;
    }
}
