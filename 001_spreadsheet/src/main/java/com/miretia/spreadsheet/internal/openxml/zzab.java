package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.xml.zzf;

import java.io.IOException;

/** Writer of an empty pivot cache records part. */
final class zzab extends zzt {

    /** Writes the part and returns its name. */
    static String zzaInternal(zzbe context) throws IOException {
        return new zzab(context).zzhInternal();
    }

    private zzab(zzbe context) {
        super(context);
    }

    @Override
    protected boolean zzaInternal() {
        return true;
    }

    @Override
    protected com.miretia.spreadsheet.internal.openxml.preservation.zzd zzbInternal() {
        return null;
    }

    @Override
    protected String zzcInternal() {
        return "/xl/pivotCache/pivotCacheRecords1.xml";
    }

    @Override
    protected String zzdInternal() {
        return zzao.PivotCacheRecords.zzcInternal();
    }

    @Override
    protected void zzaInternal(zzf xmlWriter) {
        xmlWriter.zzaInternal(zzao.PivotCacheRecords.zzhInternal());
        xmlWriter.zzbInternal(zzao.PivotCacheRecords.zzgInternal(), zzao.PivotCacheRecords.zzdInternal());
        xmlWriter.zzbInternal("count", 0);
        xmlWriter.zzbInternal();
    }
}
