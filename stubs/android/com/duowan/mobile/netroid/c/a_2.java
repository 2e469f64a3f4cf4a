/* Stand-in for the Netroid HTTP library (not served by Maven Central): the stack the app picks below API 9 (Netroid's HttpClientStack); here it sends over the same HttpURLConnection path as c. */
package com.duowan.mobile.netroid.c;

public class a_2 extends c {
    public a_2(String userAgent) {
        super(userAgent, null);
    }
}
