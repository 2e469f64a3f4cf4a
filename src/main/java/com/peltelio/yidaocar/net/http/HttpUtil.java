/*
 * Wraps one shared HttpClient and turns its responses into ResultBean values, plain text or saved
 * files. The client is built once when the class loads, with a thread-safe connection pool, gzip
 * negotiation, retries and a keep-alive rule, and getClient always returns that same instance.
 * Each parse method reads the body through ResponseInputStream after calling prepare. It then
 * either decodes JSON with Gson into a ResultBean whose result type is chosen at run time, wraps
 * the text, or streams bytes to a file while reporting progress. closeEntity releases a response's
 * connection back to the pool.
 */
package com.peltelio.yidaocar.net.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peltelio.yidaocar.net.ApiCallback;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.utility.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * 提供用于处理HttpClient基本操作的方法的工具类
 */
final class HttpUtil {
    private static final String tag = HttpUtil.class.getSimpleName();

    /**
     * 获得一个可使用的DefaultHttpClient
     */
    static DefaultHttpClient getClient() {
        // Returns the single client created when this class was initialized; nothing here replaces
        // or rebuilds it.
        return clientHolder.getClient();
    }

    /**
     * Parses the body as a ResultBean whose result is a list of maps and copies each map into a
     * new JSONObject appended to messages. It returns the bean with its result emptied, so only
     * the code and message travel back that way. For example, a body with two result entries grows
     * messages by two.
     */
    static ResultBean<?> parseToMessage(HttpResponse response, List<JSONObject> messages) throws UnsupportedEncodingException, IllegalStateException, IOException {
        ResponseInputStream reader = new ResponseInputStream (response.getEntity().getContent(), "UTF-8");
        reader.prepare();
        Logger.debug(tag,"parseToMessage begin--------------------------");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[2048];
        int len = -1;
        // Copies in 2048-byte chunks until read returns -1, so the whole body is in memory before
        // it is decoded as UTF-8.
        while((len = reader.read(buff)) != -1) {
            baos.write(buff, 0, len);
        }
        String json = new String(baos.toByteArray(), "UTF-8");

        try {
            if (reader != null){
                baos.close();
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 使用Gson的动态键值转换类
        Gson gson = new Gson();
        // The hand-built type makes Gson read the result field as a MessageList, giving each
        // element the type Map<String, Object>.
        ResultBean result = gson.fromJson(json, parameterizedType(ResultBean.class, new Type[] {MessageList.class}));

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> msgList = (List<Map<String, Object>>)result.getResult();
        if (msgList != null){
            for(int i=0; i<msgList.size(); i++) {
                // Each element was decoded as a map, which JSONObject's map constructor turns into
                // an object that callers can query by key.
                messages.add(new JSONObject((Map)msgList.get(i)));
            }
        }

        // Cleared after copying, so the raw maps are not returned a second time inside the bean.
        result.setResult(null); //清除
        Logger.debug(tag,"parseToMessage end=========================");
        return result;
    }

    /**
     * Reads the body the same way as parseToMessage but has Gson fill the result field as
     * resultType. For example, MyProfile yields a ResultBean whose result is a MyProfile. A body
     * that does not fit that shape throws JsonSyntaxException to the caller.
     */
    static ResultBean<?> parseToValue(HttpResponse response, Class<?> resultType) throws UnsupportedEncodingException, IllegalStateException, IOException, JsonSyntaxException {
        ResponseInputStream reader = new ResponseInputStream (response.getEntity().getContent(), "UTF-8");
        reader.prepare();
        Logger.debug(tag,"parseToValue begin--------------------------");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[2048];
        int len = -1;
        while((len = reader.read(buff)) != -1) {
            baos.write(buff, 0, len);
        }
        String json = new String(baos.toByteArray(), "UTF-8");
        // Logs the full body at warn level, so large responses appear in full in the log.
        Logger.warn(tag, "RESPONSE STR IS : " + json);
        Logger.trace(json);

        try {
            if (reader != null){
                baos.close();
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 使用Gson的动态键值转换类
        Gson gson = new Gson();
        ResultBean result = gson.fromJson(json, parameterizedType(ResultBean.class, new Type[] {resultType}));

        Logger.debug(tag,"parseToValue end=========================");
        return result;
    }

    /**
     * 读取响应的文本内容，放在ResultBean的result中返回
     */
    static ResultBean<String> parseToText(HttpResponse response) throws UnsupportedEncodingException, IllegalStateException, IOException {
        ResponseInputStream reader = new ResponseInputStream (response.getEntity().getContent(), "UTF-8");
        reader.prepare();
        Logger.debug(tag,"parseToText begin--------------------------");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int len = -1;
        while((len = reader.read(buff)) != -1) {
            baos.write(buff, 0, len);
        }
        String text = new String(baos.toByteArray(), "UTF-8");

        try {
            if (reader != null){
                baos.close();
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.debug(tag,"parseToText end=========================");
        ResultBean<String> result = new ResultBean<String>();
        // The body is not parsed, so code 200 and an empty message are filled in here, and the raw
        // text becomes the result.
        result.setCode(200);
        result.setMsg("");
        result.setResult(text);
        return result;
    }

    /**
     * Streams the body into file and takes the expected size from Accept-Length, or from
     * Content-Length when Accept-Length is absent. It throws IOException unless the bytes written
     * are above zero and equal that size. On success it returns null, so the written file is the
     * only result.
     */
    static ResultBean<?> parseToFile(HttpResponse response, File file, Class<?> resultType, String callbackTag, ApiCallback callback) throws IllegalStateException, IOException {
        String contentType = getContentType(response);
        Logger.debug(tag, "REQUEST ID :" + callbackTag);
        Logger.debug(tag, String.format("parseToFile -- contentType=%s", contentType));
        int fileLen = 0;

        // get the file length from header
        Header[] headers = response.getAllHeaders();
        if (headers != null && headers.length > 0) {
            for (Header header : headers) {
                // Header names are compared case-sensitively here. A non-numeric value throws
                // NumberFormatException out of this method.
                if ("Accept-Length".equals(header.getName())) {
                    fileLen = Integer.valueOf(header.getValue());
                    break;
                }
            }
        }
        if (fileLen == 0) { // 没有Accept-Length时，使用Content-Length
            Header[] hlenArr = response.getHeaders("Content-Length");
            if (hlenArr != null && hlenArr.length > 0) {
                fileLen = Integer.parseInt(hlenArr[0].getValue());
            }
        }
        Logger.debug(tag, String.format("parseToFile -- get file Length from header, length=%d", fileLen));

        // 若目录不存在就创建目录
        File dir = file.getParentFile();
        // Creates any missing parent directories so that opening the output stream on a new path
        // does not fail.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        long total = 0; //累计下载量
        // With no usable length the body is discarded and nothing is written, so total stays 0 and
        // the size check below throws.
        if (fileLen <= 0) {
            closeEntity(response.getEntity());
        } else {
            if(!file.exists()) file.createNewFile();

            // FileOutputStream truncates an existing file, so an earlier copy at this path is
            // overwritten from the start.
            FileOutputStream fout = new FileOutputStream(file);
            ResponseInputStream input = new ResponseInputStream (response.getEntity().getContent(), "UTF-8");
            try {
                input.prepare();
                int bytesRead = 0;
                final byte[] buffer = new byte[4096];
                // read returns -1 only at end of stream; a 0 return adds nothing and the loop
                // reads again.
                while((bytesRead = input.read(buffer)) >= 0) {
                    total += bytesRead;
                    fout.write(buffer, 0, bytesRead);
                    if (!TextUtils.isEmpty(callbackTag) && callback != null) {
                        // Reports the percent of the expected size; for example, 500 of 2000 bytes
                        // gives 25. Progress is sent only when both a tag and a callback are
                        // given.
                        callback.onProgress(new DownloadProgress(callbackTag, (int)((100 * total)/fileLen)));
                    }
                }
                fout.flush();
            } finally {
                closeQuietly(input);
                closeQuietly(fout);
                closeEntity(response.getEntity());
            }
        }

        Logger.debug(tag, String.format("parseToFile -- total=%d, fileLen=%d", total, fileLen));
        // Catches both an empty download and a length mismatch, for example 1900 bytes received
        // against a 2000-byte header.
        if(total != fileLen || total == 0){
            throw new IOException("Download file failed, because file size is error. total=" + total);
        }

        return null;
    }


    /**
     * A concrete list subclass, so Gson can read the element type Map<String, Object> from its
     * generic superclass.
     */
    public class MessageList extends ArrayList<Map<String, Object>> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * 创建一个ParameterizedType
     */
    private static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        // Describes raw<args...> for Gson, such as ResultBean<MessageList>, with no owner type.
        // raw and args are returned exactly as passed.
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }
            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * 判断有无得到有效HTTP响应
     */
    static boolean isSuccess(HttpResponse response) {
        // Only status 200 counts, so other 2xx codes such as 204 return false. Redirects have
        // already been followed by the client before this check.
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    /**
     * 获取响应内容的类型
     */
    private static String getContentType(HttpResponse response) {
        // Returns an empty string when the response, its entity or its Content-Type header is
        // missing. The value is only used for logging.
        String contentType = "";
        if (response != null) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                if (entity.getContentType() != null)
                    contentType = entity.getContentType().getValue();
            }
        }
        return contentType;
    }

    /**
     * 关闭实体的内容流并释放其占用的连接
     */
    public static void closeEntity(final HttpEntity entity) {
        // Closing the streamed content first and then calling consumeContent lets the pooled
        // connection be reused. Failures in either step are logged and never thrown.
        if (entity == null) return;
        if (entity.isStreaming()) {
            try {
                closeQuietly(entity.getContent());
            } catch (IOException ie) {
                Logger.warn(tag, "closeHttpEntity -- close stream is failed, exception info=" + ie.getMessage());
            }
        }

        try {
            entity.consumeContent();
        } catch (IOException e) {
            Logger.warn(tag, "closeHttpEntity -- release link is failed, exception info=" + e.getMessage());
        }
    }

    /**
     * 安静地关闭流。即不抛出i/o异常
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }

    /**
     * SSLSocketFactory whose sockets all come from its own TLS context, built with the platform's
     * default key and trust managers rather than the truststore passed to the constructor. Both
     * createSocket overrides go through sslContext.
     */
    private static class DefaultTrustSocketFactory extends SSLSocketFactory {
        /**
         * getInstance can throw NoSuchAlgorithmException, which is why the constructor declares
         * it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public DefaultTrustSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Decompresses on read: each getContent call wraps a new GZIPInputStream around the wrapped
     * content. The length is reported as -1 because the decompressed size is not known in advance.
     */
    private static class GzipEntity extends HttpEntityWrapper {

        public GzipEntity(final HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            return -1;
        }

    }

    /**
     * Builds the one DefaultHttpClient, constructed once through the static clientHolder field.
     */
    private static class HttpClientHolder {
        private DefaultHttpClient  client = null;

        HttpClientHolder() {
            // If building the custom factory throws, the error is printed and this stays null, so
            // https falls back to the library's default SSLSocketFactory.
            SSLSocketFactory sslSocketFactory = null;
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                trustStore.load(null, null);
                sslSocketFactory = new DefaultTrustSocketFactory(
                        trustStore);

            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setTcpNoDelay(params, true);
            // 允许重定向
            HttpClientParams.setRedirecting(params, true);
            // 设置HTTP 支持版本
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // 默认的Content 编码
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // 禁止100-continue 首包
            HttpProtocolParams.setUseExpectContinue(params, false);
            //Socket 缓存大小
            HttpConnectionParams.setSocketBufferSize(params, 8192);

            //每个Route可以创建的最多Connection数量
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
                @Override
                public int getMaxForRoute(HttpRoute route) {
                    return 4;
                }
            });
            // 最大连接数
            ConnManagerParams.setMaxTotalConnections(params, 30);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http",
                    PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry
                    .register(new Scheme(
                            "https",
                            sslSocketFactory == null ? SSLSocketFactory
                                    .getSocketFactory() : sslSocketFactory,
                            443));

            // The thread-safe manager lets the shared client serve several threads at once.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(
                    params, schemeRegistry);

            client = new DefaultHttpClient(cm, params);
            // Retries up to 3 times on I/O failure, and true allows retrying even a request whose
            // body was already sent.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));

            client.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(final HttpRequest request, final HttpContext context) {
                    // Adds gzip only when the request has no Accept-Encoding yet, so a value the
                    // caller set is kept.
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                }
            });

            client.addResponseInterceptor(new HttpResponseInterceptor() {
                @Override
                public void process(final HttpResponse response, final HttpContext context) {
                    final HttpEntity entity = response.getEntity();
                    if (entity == null) {
                        return;
                    }
                    final Header contentEncoding = entity.getContentEncoding();
                    if (contentEncoding == null) {
                        return;
                    }
                    // Wraps the entity only when its encoding lists gzip, stopping at the first
                    // match. Other encodings pass through unchanged.
                    final HeaderElement[] codecs = contentEncoding.getElements();
                    for (final HeaderElement codec : codecs) {
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            });

            client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
                @Override
                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    // Reads the Keep-Alive header's timeout in seconds and returns milliseconds.
                    // For example, timeout=10 is above 8, so 5 becomes 5000 ms, while timeout=6
                    // and timeout=8 stay at 6000 and 8000. A non-numeric value is skipped and the
                    // next element tried, and with no timeout at all the result is 10000 ms.
                    long keepAlive = -1;
                    HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
                    while (it.hasNext()) {
                        HeaderElement he = it.nextElement();
                        String param = he.getName();
                        String value = he.getValue();
                        if (value != null && param.equalsIgnoreCase("timeout")) {
                            try {
                                long timeout = Long.parseLong(value);
                                Logger.info(tag, "timeout = " + timeout);
                                // 超过8秒时减去5秒，再换算成毫秒
                                keepAlive = timeout - 8 > 0 ? (timeout - 5) : timeout;
                                keepAlive *= 1000;
                            } catch(NumberFormatException e) {
                                continue;
                            }
                            return keepAlive;
                        }
                    }
                    Logger.info(tag, "defaulttimeout = " + 10000);
                    keepAlive = 10 * 1000;
                    return keepAlive;
                }
            });

        }

        DefaultHttpClient  getClient() {
            return client;
        }
    }

    /**
     * Declared last, but initialized when the class loads, before any getClient call can run.
     */
    private static final HttpClientHolder clientHolder = new HttpClientHolder();

}
