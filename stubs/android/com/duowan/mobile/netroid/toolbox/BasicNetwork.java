/* Stand-in for the Netroid HTTP library (not served by Maven Central): the network that runs a request on a stack, with retries (Netroid's BasicNetwork). */
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.error.AuthFailureError;
import com.duowan.mobile.netroid.error.NetroidError;
import com.duowan.mobile.netroid.error.NetworkError;
import com.duowan.mobile.netroid.error.ServerError;
import com.duowan.mobile.netroid.error.TimeoutError;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Map;

public class BasicNetwork {
    private final HttpStack stack;
    private final String defaultCharset;
    private final ByteArrayPool pool = new ByteArrayPool(16 * 1024);

    /** defaultCharset decodes answers whose Content-Type names no charset. */
    public BasicNetwork(HttpStack stack, String defaultCharset) {
        this.stack = stack;
        this.defaultCharset = defaultCharset;
    }

    /**
     * Sends the request until an answer arrives; a timeout is retried as the request's retry policy allows.
     * A status outside 2xx is an error (AuthFailureError for 401/403, ServerError otherwise).
     */
    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        while (true) {
            HttpStack.Reply reply = null;
            try {
                reply = stack.performRequest(request);
                NetworkResponse response = new NetworkResponse(reply.statusCode, readBody(reply),
                        reply.headers, parseCharset(reply.headers));
                // Here 401 and 403 fail at once without asking the retry policy; Netroid's
                // BasicNetwork, like Volley's, retries them through the policy before giving up
                // with AuthFailureError.
                if (reply.statusCode == 401 || reply.statusCode == 403) {
                    throw new AuthFailureError(response);
                }
                if (reply.statusCode < 200 || reply.statusCode > 299) {
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError(e));
            } catch (IOException e) {
                throw new NetworkError(e);
            } finally {
                if (reply != null) {
                    try {
                        reply.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private byte[] readBody(HttpStack.Reply reply) throws IOException {
        if (reply.body == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(reply.contentLength > 0 ? reply.contentLength : 256);
        byte[] buffer = pool.getBuf(1024);
        try {
            int count;
            while ((count = reply.body.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            pool.returnBuf(buffer);
        }
        return bytes.toByteArray();
    }

    /** The charset parameter of Content-Type when the platform knows it, else the default charset. */
    private String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String charset = pair[1].trim().replace("\"", "");
                    try {
                        if (Charset.isSupported(charset)) return charset;
                    } catch (IllegalArgumentException ignored) {
                        // an illegal charset name: fall back to the default
                    }
                }
            }
        }
        return defaultCharset;
    }
}
