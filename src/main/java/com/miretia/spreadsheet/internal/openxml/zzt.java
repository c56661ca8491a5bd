package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.zzd;
import com.miretia.internal.openxml.xml.zzf;

import java.io.IOException;
import java.util.List;

/** Base of the part writers: creates the part under a unique name and writes its body. */
public abstract class zzt {

    private final zzbe context;
    private zzd part;

    protected zzt(zzbe context) {
        this.context = context;
    }

    /** Whether the part is written at all. */
    protected abstract boolean zzaInternal();

    protected abstract com.miretia.spreadsheet.internal.openxml.preservation.zzd zzbInternal();

    /** Part name template; the number in it is replaced by the first one free in the package. */
    protected abstract String zzcInternal();

    /** Content type of the part. */
    protected abstract String zzdInternal();

    /** Writes the root element. */
    protected abstract void zzaInternal(zzf xmlWriter) throws IOException;

    /** Writes the part and returns its name, or null when it is skipped. */
    public String zzhInternal() throws IOException {
        if (!zzaInternal())
            return null;
        // The part is in the package while its body is written, so parts it adds get other names
        // and its relationships can be added as it goes.
        part = new zzd(zzdInternal(), new byte[0], context.getPackage().uniquePartName(zzcInternal()), List.of());
        context.getPackage().addPart(part);
        zzf xmlWriter = new zzf();
        zzaInternal(xmlWriter);
        part.setData(xmlWriter.toByteArray());
        return part.zzcInternal();
    }

    /** The name of the part being written. */
    protected String zzeInternal() {
        return part.zzcInternal();
    }

    protected zzbe zzfInternal() {
        return context;
    }

    /** The part being written, which keeps its relationships. */
    protected zzd zzgInternal() {
        return part;
    }
}
