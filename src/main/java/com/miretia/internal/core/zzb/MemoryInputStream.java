package com.miretia.internal.core.zzb;

import java.io.ByteArrayInputStream;

/**
 * An in-memory stream over a byte array.
 */
public class MemoryInputStream extends ByteArrayInputStream {

    public MemoryInputStream(byte[] data) {
        super(data);
    }

    /** Rewinds to the start, so the data can be read again. */
    public void rewind() {
        pos = 0;
        mark = 0;
    }
}
