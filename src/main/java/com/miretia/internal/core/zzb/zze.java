package com.miretia.internal.core.zzb;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class zze {

    private zze() {
    }

    /** Reads the stream to its end. */
    public static byte[] zzbInternal(InputStream stream) throws IOException {
        return stream.readAllBytes();
    }
}
