package com.miretia.internal.core.zzb;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class StreamHelpers {

    private StreamHelpers() {
    }

    /** Reads the stream to its end. */
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        return stream.readAllBytes();
    }
}
