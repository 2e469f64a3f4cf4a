/* Stand-in for the UnionPay payment plugin (UPPayPluginEx vendor jar, not served): the plugin's pay activity. It
 * takes no payment: it finishes at once with the "pay_result" extra UPPayAssistEx.payResult() gives ("cancel"
 * unless a test set another answer). */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.payResult()));
        finish();
    }
}
