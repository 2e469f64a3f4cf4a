/* Stand-in for the Netroid HTTP library (not served by Maven Central): the stack the app picks below API 9 (Netroid's HttpClientStack); here it sends over the same HttpURLConnection path as HurlStack. */
package com.duowan.mobile.netroid.stack;

public class HttpClientStack extends HurlStack {
    public HttpClientStack(String userAgent) {
        super(userAgent, null);
    }
}
