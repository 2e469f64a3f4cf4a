/* Stand-in for the Netroid HTTP library (not served by Maven Central): pool of read buffers (Netroid's ByteArrayPool). */
package com.duowan.mobile.netroid.toolbox;

import java.util.ArrayList;
import java.util.List;

/** Keeps returned buffers, up to sizeLimit bytes in all, so that reading answers does not allocate each time. */
public class ByteArrayPool {
    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private final int sizeLimit;
    private int currentSize;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /** A buffer of at least len bytes, from the pool when one fits. */
    public synchronized byte[] getBuf(int len) {
        // Takes the first fitting buffer in the order they were returned; Volley's pool, which
        // Netroid's follows, searches a size-sorted list and so gives the smallest that fits.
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
            currentSize -= buffers.remove(0).length;
        }
    }
}
