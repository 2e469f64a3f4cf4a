/* Stand-in for the Netroid HTTP library (not served by Maven Central): request whose answer is a String (Netroid's StringRequest). */
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Listener;

import java.nio.charset.Charset;

/**
 * Extends the raw Request on purpose: the app stores these in Request&lt;AnyBean&gt; variables, while the
 * listener always receives the answer text, decoded with the answer's charset.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StringRequest extends Request {
    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    @Override
    protected Object parseNetworkResponse(NetworkResponse response) {
        // An unknown or null charset throws here, and the queue reports it as an error. Netroid
        // instead decodes with the default charset.
        return new String(response.data, Charset.forName(response.charset));
    }
}
