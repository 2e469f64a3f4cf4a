/* Stand-in for the Acp runtime-permission library (com.mylhyl:acp, not served by Maven Central): checks each
 * permission against the context and asks for the missing ones through AcpActivity. */
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class Acp {

    static final String EXTRA_REQUEST_ID = "com.mylhyl.acp.REQUEST_ID";
    static final String EXTRA_PERMISSIONS = "com.mylhyl.acp.PERMISSIONS";

    /** Requests waiting for the user's answer, by id; touched on the main thread only. */
    private static final SparseArray<Pending> PENDING = new SparseArray<Pending>();
    private static int nextRequestId = 1;

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        // Builds a new Acp on every call here, while the library's getInstance hands back one
        // shared instance.
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        String[] permissions = options.getPermissions();
        List<String> missing = notGranted(context, permissions);
        // No rationale or denied dialog is ever shown here; the library can explain a request and
        // point the user to settings, using texts set on AcpOptions.
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 permissions are granted at install time only; nothing can be asked.
            listener.onDenied(missing);
            return;
        }
        int requestId = nextRequestId++;
        PENDING.put(requestId, new Pending(permissions, listener));
        Intent intent = new Intent(context, AcpActivity.class)
                .putExtra(EXTRA_REQUEST_ID, requestId)
                .putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean isPending(int requestId) {
        return PENDING.get(requestId) != null;
    }

    /** Reports the permission state after the user answered, once per request. */
    static void deliver(int requestId, Context context) {
        Pending pending = PENDING.get(requestId);
        if (pending == null) {
            return;
        }
        PENDING.remove(requestId);
        List<String> denied = notGranted(context, pending.permissions);
        if (denied.isEmpty()) {
            pending.listener.onGranted();
        } else {
            pending.listener.onDenied(denied);
        }
    }

    private static List<String> notGranted(Context context, String[] permissions) {
        List<String> result = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !result.contains(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    private static final class Pending {
        final String[] permissions;
        final AcpListener listener;

        Pending(String[] permissions, AcpListener listener) {
            this.permissions = permissions;
            this.listener = listener;
        }
    }
}
