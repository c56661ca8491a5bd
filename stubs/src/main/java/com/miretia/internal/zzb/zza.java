package com.miretia.internal.zzb;

import com.miretia.internal.core.zzbb;

import java.util.function.Supplier;

/**
 * Stand-in for the licence manager, which is not part of this library. It keeps the key it is
 * given and refuses every licence check: zzaInternal(version, releaseDate, productName) always
 * returns null, so SpreadsheetInfo.applyLicense throws.
 */
public final class zza {

    private String key;

    public void zzaInternal(String key) {
        this.key = key;
    }

    public zzbb zzaInternal(String version, String releaseDate, Supplier<String> productName) {
        return null;
    }
}
