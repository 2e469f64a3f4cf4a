/* Stand-in for the Alipay payment SDK (alipaySdk vendor jar, not served): a billing stand-in that never pays.
 * pay() takes the signed order string and answers at once with a raw result in the SDK's
 * "resultStatus={..};memo={..};result={..}" form. The answer is always "cancelled by the user" (status 6001),
 * unless a test has set another answer with setTestPayResult. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The answer every pay() gives unless a test set another: not paid, cancelled. */
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户取消支付};result={}";

    private static volatile String testPayResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks like the SDK does (callers run it off the main thread) and returns the raw result. No payment is
     * ever made: the order string is only checked for presence.
     */
    public String pay(String orderInfo, boolean showLoading) {
        // The activity and showLoading go unused here, whereas the SDK opens its payment screen
        // from the activity and, when asked, shows a loading dialog.
        String result = testPayResult;
        if (result != null) {
            return result;
        }
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus={4001};memo={订单参数错误};result={}";
        }
        return RESULT_CANCELLED;
    }

    /**
     * Test hook: the raw result pay() gives from now on; null restores the default cancelled answer. Only a
     * test may call this.
     */
    public static void setTestPayResult(String rawResult) {
        testPayResult = rawResult;
    }
}
