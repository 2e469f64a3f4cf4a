/* Stand-in for the Netroid HTTP library (not served by Maven Central): HTTP stack over HttpURLConnection (Netroid's HurlStack). */
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.error.NetroidError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HurlStack implements HttpStack {
    private final String userAgent;
    private final SSLSocketFactory sslSocketFactory;

    /** sslSocketFactory may be null for the platform default. */
    public HurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
        this.userAgent = userAgent;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public Reply performRequest(Request<?> request) throws IOException, NetroidError {
        String method;
        byte[] body = null;
        // Only GET and POST are handled here, and any other method throws; Netroid's HurlStack,
        // like Volley's, also sends PUT, DELETE and the other methods.
        switch (request.getMethod()) {
            case Request.GET:
                method = "GET";
                break;
            case Request.POST:
                method = "POST";
                body = request.getBody();
                if (body == null) body = new byte[0];
                break;
            default:
                throw new NetroidError("Unknown request method " + request.getMethod());
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        int timeoutMs = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestMethod(method);
        // The request's own headers from getHeaders() are never set on the connection here, unlike
        // Netroid's HurlStack, which adds them before sending.
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        int status = connection.getResponseCode();
        if (status == -1) {
            throw new IOException("No valid HTTP status from " + request.getUrl());
        }
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        return new Reply(status, headers, in, connection.getContentLength());
    }
}
