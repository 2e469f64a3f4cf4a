/* Stand-in for the Netroid HTTP library (not served by Maven Central): the HTTP stack interface (Netroid's HttpStack). */
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.error.NetroidError;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface HttpStack {
    /** Sends the request once and returns the open answer; the caller reads and closes it. */
    Reply performRequest(Request<?> request) throws IOException, NetroidError;

    /** An answer as it arrives: status, headers (names compared without case) and the body stream (may be null). */
    class Reply implements Closeable {
        public final int statusCode;
        public final Map<String, String> headers;
        public final InputStream body;
        public final int contentLength;

        public Reply(int statusCode, Map<String, String> headers, InputStream body, int contentLength) {
            this.statusCode = statusCode;
            this.headers = headers;
            this.body = body;
            this.contentLength = contentLength;
        }

        @Override
        public void close() throws IOException {
            if (body != null) body.close();
        }
    }
}
