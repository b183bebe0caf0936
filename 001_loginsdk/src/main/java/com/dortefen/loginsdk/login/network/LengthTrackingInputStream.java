package com.dortefen.loginsdk.login.network;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that tracks its length.
 */
public class LengthTrackingInputStream extends FilterInputStream {

    /**
     * The length that's been read.
     */
    public int length;

    /**
     * Creates a new LengthTrackingInputStream with its internal stream and
     * length.
     *
     * @param in     stream to filter and track.
     * @param length Current length of the stream, to track total.
     */
    public LengthTrackingInputStream(InputStream in, int length) {
        super(in);
        // This class never updates length itself; the starting value passed in is the running
        // total so far.
        this.length = length;
    }
}
