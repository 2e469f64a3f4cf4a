/* Stand-in for the Acp runtime-permission library (com.mylhyl:acp, not served by Maven Central): the transparent
 * activity that shows the system permission request and hands the answer back to Acp. */
package com.mylhyl.acp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.M)
public class AcpActivity extends Activity {

    private static final int REQUEST_CODE_PERMISSIONS = 0x0acb;

    private int requestId;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra(Acp.EXTRA_REQUEST_ID, -1);
        String[] permissions = getIntent().getStringArrayExtra(Acp.EXTRA_PERMISSIONS);
        if (!Acp.isPending(requestId) || permissions == null) {
            answered = true;
            finish();
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // The grant state is read back from the system, which already holds the user's answer.
            answer();
        }
    }

    @Override
    protected void onDestroy() {
        // Closed before an answer arrived: report what is granted now.
        if (!answered && isFinishing()) {
            answer();
        }
        super.onDestroy();
    }

    private void answer() {
        if (answered) {
            return;
        }
        answered = true;
        Acp.deliver(requestId, getApplicationContext());
        finish();
    }
}
