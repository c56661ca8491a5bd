package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.ZipPackage;
import com.miretia.internal.openxml.io.packaging.zzd;
import com.miretia.internal.openxml.xml.zzf;

import java.util.List;

/** Writer of an empty pivot cache records part. */
final class zzab {

    private zzab() {
    }

    /** Adds the part to the package and returns its name. */
    static String zzaInternal(zzbe context) {
        zzf xmlWriter = new zzf();
        xmlWriter.zzaInternal(zzao.PivotCacheRecords.zzhInternal());
        xmlWriter.zzbInternal(zzao.PivotCacheRecords.zzgInternal(), zzao.PivotCacheRecords.zzdInternal());
        xmlWriter.zzbInternal("count", 0);
        xmlWriter.zzbInternal();

        ZipPackage pkg = context.getPackage();
        String name = pkg.uniquePartName("/xl/pivotCache/pivotCacheRecords1.xml");
        pkg.addPart(new zzd(zzao.PivotCacheRecords.zzcInternal(), xmlWriter.toByteArray(), name, List.of()));
        return name;
    }
}
