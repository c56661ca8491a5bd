package com.miretia.spreadsheet.internal.zzf;

/**
 * Sheet-level state while saving.
 */
class zzab {

    private final zza workbookHelper;

    zzab(zza workbookHelper) {
        this.workbookHelper = workbookHelper;
    }

    zza zzaInternal() {
        return workbookHelper;
    }
}
