/*
 * Buffers a response body so prepare can peek at its first two bytes and switch to decompressing
 * when they are the gzip magic 0x1f 0x8b. Call prepare before any read.
 */
package com.peltelio.yidaocar.net.http;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 响应内容流：prepare时识别gzip压缩的内容并解压
 */
class ResponseInputStream extends FilterInputStream {

    ResponseInputStream(InputStream in, String charset) {
        super(new BufferedInputStream(in));
    }

    void prepare() throws IOException {
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        // Puts the peeked bytes back. An empty body reads -1 and stays plain.
        in.reset();
        if (b1 == 0x1f && b2 == 0x8b) {
            in = new GZIPInputStream(in);
        }
    }
}
