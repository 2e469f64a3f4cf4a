/*
 * Base fragment that tracks in-flight network requests from two client kinds, shows a single
 * shared progress dialog while any is pending, and passes results to two abstract handleResult
 * overloads. showProgress records a request id in requestMap and hideProgress removes it. All
 * recorded requests are cancelled when the fragment pauses or when the dialog is dismissed.
 * Netroid results arrive through the NetroidListener callbacks, while Http results arrive as
 * Messages on FragmentHandler, which delivers them only while the fragment is marked resumed. The
 * status code selects the path: 200 succeeds, codes above 1000 show the server message before
 * handling, and Http codes outside these fall to handleResponseError.
 */
package com.peltelio.yidaocar.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi.AType;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.http.HttpResponse2;
import com.peltelio.yidaocar.net.http.HttpService;
import com.peltelio.yidaocar.net.request.ApiClient;
import com.peltelio.yidaocar.net.request.NetroidListener;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseFragment extends Fragment implements NetroidListener {

    /**
     * Records which client issued a request, so cancelPendingRequests calls the matching cancel
     * method.
     */
    public enum TypeKit {
        HTTP, NETROID,
    }

    protected HttpService httpManager;
    protected ApiClient netroidManager;
    /**
     * Holds the fragment only through a weak reference; created in onCreate.
     */
    protected FragmentHandler handler;

    private Dialog progressDialog;

    /**
     * Maps request id to client kind. It is created in onCreate and set to null in onDestroy, and
     * the callbacks treat null as a destroyed fragment.
     */
    protected HashMap<String, TypeKit> requestMap;

    /**
     * True from onResume until onStop, not onPause, so FragmentHandler still delivers while the
     * fragment is paused but not stopped.
     */
    public boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMap = new HashMap<String, TypeKit>();
        handler = new FragmentHandler(this);

        httpManager = AppState.httpClient;
        netroidManager = AppState.apiClient;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the foreground cancels every tracked request; the empty id makes hideProgress
        // dismiss the dialog unconditionally.
        cancelPendingRequests();
        hideProgress("");

    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        if (requestMap != null) {
            requestMap.clear();
            requestMap = null;
        }
        super.onDestroy();
    }

    protected void cancelPendingRequests() {
        // The map itself is the lock, shared with showProgress and hideProgress.
        synchronized (requestMap) {
            Set<Map.Entry<String, TypeKit>> st = requestMap.entrySet();
            if (null == st || 0 == st.size()) {
                return;
            }

            for (Map.Entry<String, TypeKit> entry : st) {
                String reqId = entry.getKey();
                if (TextUtils.isEmpty(reqId)) {
                    continue;
                }
                TypeKit tk = entry.getValue();
                // Entries with a null kind are skipped without being cancelled.
                if (null != tk && TypeKit.NETROID == tk) {
                    netroidManager.cancelRequests(reqId);
                } else if (null != tk && TypeKit.HTTP == tk) {
                    httpManager.cancel(reqId);
                }
            }

            // Clearing after the loop, not inside it, avoids modifying the entry set during
            // iteration.
            requestMap.clear();
        }
    }

    /**
     * A request is recorded only when both id and type are given. A dialog is built only if none
     * is showing, so while one is up, later messages are not shown. For example, calls for A then
     * B leave {A, B} in the map behind one dialog.
     */
    public void showProgress(String msg, String reqId, TypeKit type) {
        if (!TextUtils.isEmpty(reqId) && type != null) {
            synchronized (requestMap) {
                requestMap.put(reqId, type);
            }
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            // initializing which view to show in progress dialog
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View v = inflater.inflate(R.layout.progressdialog, null);
            ImageView pdImage = (ImageView) v.findViewById(R.id.imageProgressDialog);
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_anim);
            pdImage.startAnimation(anim);
            tipTextView.setText(msg);

            progressDialog = new Dialog(getActivity(), R.style.ProgressRoundTheme);
            progressDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The back key can dismiss the dialog, which cancels all pending requests through the
            // dismiss listener.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the reference makes the next showProgress build a fresh dialog.
                    progressDialog = null;
                    // A dismiss from onPause arrives after onDestroy when the screen is recreated.
                    if (requestMap != null) {
                        cancelPendingRequests();
                    }
                }
            });
            progressDialog.show();
        }
    }

    /**
     * An empty id always dismisses; otherwise the dialog closes only once the map is empty. With
     * {A, B}, hideProgress(A) leaves B, so the dialog stays, and hideProgress(B) dismisses it.
     */
    public void hideProgress(String reqId) {
        boolean needHide = true;
        if (!TextUtils.isEmpty(reqId) && null != requestMap) {
            synchronized (requestMap) {
                requestMap.remove(reqId);
            }
            if (requestMap.size() > 0) {
                needHide = false;
            }
        }
        if (needHide) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    protected void showErrorToast(AType type, int code, String errMsg) {
        // An empty message shows nothing.
        if (TextUtils.isEmpty(errMsg)) {
            return;
        }
        CommonUtils.showMessage(errMsg);
    }

    // -------------- handle result for Netroid start --------------//
    @Override
    public void onNetroidSuccessListener(AType type, ResultBean<?> resultBean, String reqId) {
        // A null map means the fragment is destroyed, so the result is dropped but the progress
        // state is still cleared.
        if (requestMap != null) {
            if (200 == resultBean.getCode()) {
                handleResult(type, resultBean, reqId);
            } else if (1000 < resultBean.getCode()) {
                showErrorToast(type, resultBean.getCode(), resultBean.getMsg());
                handleResult(type, resultBean, reqId);
            } else {
                handleResult(type, resultBean, reqId);
            }
        }

        hideProgress(reqId);
    }

    @Override
    public void onNetroidErrorListener(int errorCode, String errMsg, String reqId) {
        if (requestMap != null) {
            // Shows the error text when present; otherwise only logs the code, with the request id
            // when one is given.
            if (!TextUtils.isEmpty(errMsg)) {
                CommonUtils.showMessage(errMsg);
            } else {
                if (null != reqId) {
                    Logger.error("errtag", "Error code : " + errorCode + ", request id : " + reqId);
                } else {
                    Logger.error("errtag", "Error code : " + errorCode);
                }
            }
        }

        hideProgress(reqId);
    }
    // -------------- handle result for Netroid end --------------//

    // -------------- handle result for Http start --------------//

    // 处理Http请求结果以及文件下载进度
    public abstract void handleResult(AType type, ResultBean<?> resultBean, Object object);

    protected void handleResponseError(HttpResponse2 resp) {
        // When the server returned no readable message, the code and request url are logged
        // instead of shown.
        if (null == resp.result || TextUtils.isEmpty(resp.result.getMsg())) {
            Logger.error("errtag", "Error code : " + resp.code + ", request url : " + resp.request.api.url);
            return;
        }

        CommonUtils.showMessage(resp.result.getMsg());
    }

    // 处理Netroid请求结果
    public abstract void handleResult(AType type, ResultBean<?> resultBean, String reqId);

    public class FragmentHandler extends Handler {

        private WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (null == fragmentRef || null == fragmentRef.get()
                    || !fragmentRef.get().resumed) {
                return;
            }

            // msg.arg1 holds the status, and 2 marks download progress, which passes msg.obj
            // through with a null result and leaves the dialog alone.
            if (2 == msg.arg1) {
                handleResult(AType.DOWNLOAD_FILE_PROGRESS, null, msg.obj);
            } else if (200 == msg.arg1) {
                HttpResponse2 resp = (HttpResponse2) msg.obj;

                // Removes the request id before handleResult runs.
                hideProgress(resp.request.requestId);

                handleResult(resp.request.api.type, resp.result, resp.request);
            } else if (1000 < msg.arg1) {
                HttpResponse2 resp = (HttpResponse2) msg.obj;

                hideProgress(resp.request.requestId);

                if (null != resp.result) {
                    showErrorToast(resp.request.api.type, resp.code, resp.result.getMsg());
                }

                handleResult(resp.request.api.type, resp.result, resp.request);
            } else {
                HttpResponse2 resp = (HttpResponse2) msg.obj;

                hideProgress(resp.request.requestId);

                handleResponseError(resp);
            }
        }
    }
    // -------------- handle result for Http end --------------//
}
