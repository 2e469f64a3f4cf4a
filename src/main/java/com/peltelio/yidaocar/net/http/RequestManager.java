/*
 * Runs HTTP requests on a two-thread pool. execute queues perform, which builds a GET or a
 * form-encoded POST, sends it through HttpUtil's shared client and parses the body according to
 * processType. running and connections track each request from start to finish, so cancel can both
 * interrupt its thread and abort its socket. The finally block in execute removes both entries
 * when perform returns, and failures of any kind end in fail, which reports a code with a null
 * result.
 */
package com.peltelio.yidaocar.net.http;

import com.peltelio.yidaocar.net.ApiCallback;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.utility.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在后台线程执行HttpService的请求，按processType解析结果并回调request.callback
 */
class RequestManager {
    private static final String TAG = RequestManager.class.getSimpleName();
    /** 网络异常 */
    private static final int CODE_NETWORK_ERROR = 10;

    /**
     * Two workers: a third request waits in the executor's queue until one of them finishes.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<Request, Future<?>> running = new ConcurrentHashMap<Request, Future<?>>();
    /** 进行中的HTTP请求，取消时中断其连接（阻塞的读取不响应线程中断） */
    private final Map<Request, HttpRequestBase> connections = new ConcurrentHashMap<Request, HttpRequestBase>();

    void execute(final Request request) {
        running.put(request, executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    perform(request);
                } finally {
                    running.remove(request);
                    connections.remove(request);
                }
            }
        }));
    }

    void cancel(String requestTag) {
        // Iterates a snapshot of the keys while entries are removed. A null tag matches nothing,
        // and every request sharing the tag is cancelled.
        for (Request request : new ArrayList<Request>(running.keySet())) {
            if (requestTag != null && requestTag.equals(request.requestId)) {
                Future<?> future = running.remove(request);
                // cancel(true) interrupts a running worker or stops a queued task from ever
                // starting.
                if (future != null) future.cancel(true);
                HttpRequestBase connection = connections.remove(request);
                if (connection != null) connection.abort();
            }
        }
    }

    void cancelAll() {
        for (Future<?> future : running.values()) {
            future.cancel(true);
        }
        running.clear();
    }

    private void perform(final Request request) {
        ApiCallback callback = request.callback;
        try {
            // Host URI and API path are joined by plain concatenation, with no separator added.
            String uri = request.host.toURI() + request.api.url;
            HttpRequestBase httpRequest;
            // A GET carries no parameters: request.params is read only for POST.
            if (request.method == Request.Method.GET) {
                httpRequest = new HttpGet(uri);
            } else {
                HttpPost post = new HttpPost(uri);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                if (request.params != null) {
                    for (Map.Entry<String, String> entry : request.params.entrySet()) {
                        pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                }
                // UTF-8 form body; null params give an empty body, not a failure.
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                httpRequest = post;
            }
            // Registered before execute() blocks, so cancel can abort the connection mid-read.
            connections.put(request, httpRequest);
            HttpResponse response = HttpUtil.getClient().execute(httpRequest);
            if (!HttpUtil.isSuccess(response)) {
                // Releases the unread body, then reports the HTTP status itself (for example 404)
                // as the code.
                HttpUtil.closeEntity(response.getEntity());
                fail(request, response.getStatusLine().getStatusCode());
                return;
            }
            ResultBean<?> result;
            switch (request.processType) {
                case FILE:
                    // Saved as savePath/fileName. The wrapper adds this path to each progress
                    // report, and the result is a synthetic 200 carrying the absolute path.
                    final File file = new File(request.savePath, request.fileName);
                    HttpUtil.parseToFile(response, file, request.responseType, request.requestId, new FileProgress(callback, file));
                    ResultBean<String> done = new ResultBean<String>();
                    done.setCode(200);
                    done.setResult(file.getAbsolutePath());
                    result = done;
                    break;
                case TEXT:
                    result = HttpUtil.parseToText(response);
                    break;
                case MESSAGE:
                    result = HttpUtil.parseToMessage(response, new ArrayList<org.json.JSONObject>());
                    break;
                default:
                    result = HttpUtil.parseToValue(response, request.responseType);
                    break;
            }
            if (callback != null) {
                callback.onError(new HttpResponse2(request, result.getCode(), result));
            }
        } catch (Exception e) {
            // Any exception, including the one an abort from cancel causes, is logged and reported
            // as CODE_NETWORK_ERROR (10).
            Logger.error(TAG, "request failed: " + request.api.url, e);
            fail(request, CODE_NETWORK_ERROR);
        }
    }

    private void fail(Request request, int code) {
        // Without a callback, the failure goes unreported.
        if (request.callback != null) {
            request.callback.onError(new HttpResponse2(request, code, null));
        }
    }

    /** 下载进度带上文件路径，下载完成时据此安装 */
    private static class FileProgress implements ApiCallback {
        private final ApiCallback target;
        private final File file;

        FileProgress(ApiCallback target, File file) {
            this.target = target;
            this.file = file;
        }

        @Override
        public void onResponse(HttpApi.AType apiType, int nHttpCode, ResultBean<?> resultData, Object responseExtra) {
        }

        @Override
        public void onError(HttpResponse2 response) {
        }

        @Override
        public void onProgress(DownloadProgress downloadProgress) {
            // Mutates the caller's progress object before forwarding, so the same instance reaches
            // target with filePath set.
            downloadProgress.filePath = file.getAbsolutePath();
            if (target != null) target.onProgress(downloadProgress);
        }
    }
}
