/* Stand-in for the UnionPay payment plugin (UPPayPluginEx vendor jar, not served): a billing stand-in that never
 * pays. startPayByJAR opens the plugin's pay activity for result (request code 10); the answer in the "pay_result"
 * extra is always "cancel", unless a test has set another answer with setTestPayResult. */
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code the pay activity is started with; its result comes back under it. */
    public static final int REQUEST_CODE_PAY = 10;

    static final String EXTRA_TN = "com.unionpay.standin.TN";
    static final String EXTRA_MODE = "com.unionpay.standin.MODE";
    static final String EXTRA_SP_ID = "com.unionpay.standin.SP_ID";
    static final String EXTRA_SYS_PROVIDER = "com.unionpay.standin.SYS_PROVIDER";

    private static volatile String testPayResult;

    private UPPayAssistEx() {
    }

    /** Returns 0 when the pay activity was started, -1 when it could not be. */
    public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId, String sysProvider,
                                    String orderInfo, String mode) {
        // PayActivity never reads these extras, so orderInfo, mode, spId and sysProvider are
        // ignored, whereas the real plugin pays the order that orderInfo names.
        Intent intent = new Intent(activity, payActivityClass)
                .putExtra(EXTRA_TN, orderInfo)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_SP_ID, spId)
                .putExtra(EXTRA_SYS_PROVIDER, sysProvider);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_PAY);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }

    /**
     * Test hook: the answer the pay activity gives from now on ("success", "fail" or "cancel"); null restores the
     * default "cancel". Only a test may call this.
     */
    public static void setTestPayResult(String payResult) {
        testPayResult = payResult;
    }

    /** The answer the pay activity reports: "cancel" unless a test set another. */
    public static String payResult() {
        String result = testPayResult;
        return result != null ? result : "cancel";
    }
}
