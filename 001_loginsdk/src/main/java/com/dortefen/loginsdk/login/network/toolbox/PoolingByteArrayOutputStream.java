/*
 * Keeps ByteArrayOutputStream's own buffer logic but takes every buffer from a ByteArrayPool and
 * gives it back when it is replaced or on close.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A ByteArrayOutputStream whose buffers come from, and go back to, a ByteArrayPool.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int DEFAULT_SIZE = 256;
    private final ByteArrayPool pool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Swaps the superclass's own array for a pooled one of at least 256 bytes.
        buf = pool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        // After close buf is null, so the stream must not be written again.
        buf = null;
        super.close();
    }

    private void expand(int extra) {
        if (count + extra <= buf.length) {
            return;
        }
        // Doubling the needed size keeps copies rare: with count 200 and 100 more bytes going into
        // a 256-byte buffer, a buffer of at least 600 bytes is taken.
        byte[] bigger = pool.getBuf((count + extra) * 2);
        System.arraycopy(buf, 0, bigger, 0, count);
        pool.returnBuf(buf);
        buf = bigger;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        expand(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        expand(1);
        super.write(oneByte);
    }
}
