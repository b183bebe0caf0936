/*
 * Recycles byte arrays under a total size cap. getBuf hands out and removes the first stored
 * buffer that is big enough, or else allocates one. returnBuf stores a buffer, then drops the
 * oldest until the total fits.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps returned buffers, up to sizeLimit bytes in all, to reuse them.
 */
public class ByteArrayPool {

    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private final int sizeLimit;
    private int currentSize;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /** A buffer of at least len bytes. */
    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buf = buffers.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffers.remove(i);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        buffers.add(buf);
        currentSize += buf.length;
        while (currentSize > sizeLimit) {
            // With a 1000-byte cap holding 600 bytes, returning 500 bytes makes 1100, so the
            // 600-byte buffer goes and 500 remain.
            currentSize -= buffers.remove(0).length;
        }
    }
}
