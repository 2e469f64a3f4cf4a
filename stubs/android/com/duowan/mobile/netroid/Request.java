/* Stand-in for the Netroid HTTP library (not served by Maven Central): base request (Netroid's Request). */
package com.duowan.mobile.netroid;

import com.duowan.mobile.netroid.error.AuthFailureError;
import com.duowan.mobile.netroid.error.NetroidError;
import com.duowan.mobile.netroid.toolbox.DefaultRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {
    /** HTTP methods by number, as the callers pass them (1 = POST). */
    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private final String url;
    private final Listener<T> listener;
    private Object tag;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private volatile boolean canceled;

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    /** The tag that {@link RequestQueue#cancelAll(Object)} cancels by. */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /** The form fields sent url-encoded in a POST body; none by default. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The body to send: the {@link #getParams()} fields as key=value&amp;... in UTF-8, or null when there are none. */
    public byte[] getBody() throws NetroidError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encoded.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new NetroidError(e);
        }
    }

    /** Turns the raw answer into the value handed to the listener (runs on a worker thread). */
    protected abstract T parseNetworkResponse(NetworkResponse response) throws NetroidError;

    // Delivery, on the main thread (see RequestQueue).
    void deliverSuccess(T response) {
        if (listener != null) listener.onSuccess(response, true);
    }

    void deliverError(NetroidError error) {
        if (listener != null) listener.onError(error);
    }

    void deliverCancel() {
        if (listener != null) listener.onCancel();
    }

    void deliverFinish() {
        if (listener != null) listener.onFinish();
    }
}
