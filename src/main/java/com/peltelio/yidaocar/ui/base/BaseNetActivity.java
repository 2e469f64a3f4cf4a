/*
 * Tracks in-flight network requests from two clients, shows one shared progress dialog while any
 * are pending, and routes responses to subclass callbacks. Requests are registered in mReqQueue by
 * showProgressDialog. Results arrive either through MessageHandler, which branches on msg.arg1 for
 * the HTTP client, or through the Netroid listener methods. Completed responses remove their
 * request id and close the dialog once no ids remain. Pausing cancels every queued request, and
 * mCurrWinOpen, set between onResume and onStop, decides whether handler messages are delivered at
 * all.
 */
package com.peltelio.yidaocar.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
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
import java.util.Map.Entry;
import java.util.Set;

public abstract class BaseNetActivity extends BaseActivity implements NetroidListener {
	/**
	 * MessageHandler drops every message while this is false, so HTTP responses arriving after
	 * onStop never reach the callbacks.
	 */
	public boolean mCurrWinOpen = false;// 是否打开当前窗口
	/**
	 * Records which client a queued request id belongs to, so removeAllRequest knows which cancel
	 * call to make.
	 */
	public enum TypeKit {HTTP, NETROID};

	//处理异步接口返回的信息
	public class MessageHandler extends Handler {
		/**
		 * Checked before dispatch; a cleared reference or a closed window makes handleMessage
		 * return without calling any callback.
		 */
		private WeakReference<BaseNetActivity> activityRef;
        public MessageHandler(BaseNetActivity activity) {
            activityRef = new WeakReference<BaseNetActivity>(activity);
        }

		@Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (null == activityRef || null == activityRef.get() || false == activityRef.get().mCurrWinOpen) {
				return;
			}

			// arg1 picks the branch: 2 is a download progress update passed as the tag with a null
			// response, 200 is a normal result, above 1000 is a server error code, and any other
			// value is handled as a failure. For example, arg1 1004 shows the message through
			// processResponseErrorCode and still calls onHttpSuccess.
			if (2 == msg.arg1) {																					//收到文件下载进度更新
				onHttpSuccess(HttpApi.AType.DOWNLOAD_FILE_PROGRESS, null, msg.obj);
			}
			else if (200 == msg.arg1) {																				//收到正常数据
				HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
				closeProgressDialog(httpResponse.request.requestId); 													//关闭进度对话框
				onHttpSuccess(httpResponse.request.api.type, httpResponse.result, httpResponse.request);
			} 
			else if (1000 < msg.arg1) {																				//收到错误码接口 
				HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
				closeProgressDialog(httpResponse.request.requestId); 													//关闭进度对话框
				// The error text is shown only when a result was parsed; onHttpSuccess runs either
				// way, possibly with a null response.
				if (null != httpResponse.result) {
					processResponseErrorCode(httpResponse.request.api.type, httpResponse.code, httpResponse.result.getMsg());		   //需要判断错误码
				}
				onHttpSuccess(httpResponse.request.api.type, httpResponse.result, httpResponse.request);	
			}
			else {
				HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
				closeProgressDialog(httpResponse.request.requestId); 													//关闭进度对话框
				onHttpError(httpResponse);
			}
        }
    }
	
	protected ApiClient nKit;
	protected HttpService httpKit;  						//http连接
	/**
	 * Only requests registered through showProgressDialog are tracked. The map is also the lock
	 * for its own updates and is nulled in onDestroy, after which closeProgressDialog skips it.
	 */
	protected HashMap<String, TypeKit> mReqQueue;			//正在请求的队列（请求ID：TypeKit）
	protected MessageHandler mUiHandler;					//http模块的消息
	protected Handler mMsgHandler;
	private Dialog mResponseServerDialogWindow;								//请求服务器时的进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReqQueue = new HashMap<String, TypeKit>();
		mUiHandler = new MessageHandler(this);
		// Both clients come from shared AppState, so cancelling must target this activity's
		// request ids only.
		httpKit = AppState.httpClient;
		nKit = AppState.apiClient;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mCurrWinOpen = true;
	}
   
  	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending requests are cancelled on leaving the screen, so their responses are not
		// delivered to a paused activity.
		removeAllRequest();
		// An empty id skips the queue check, so the dialog is dismissed even if ids remain.
		closeProgressDialog(""); 																			//关闭进度条
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mCurrWinOpen = false;
	}
	
	@Override
	protected void onDestroy() {
		if (null != mReqQueue) {
			mReqQueue.clear();
			mReqQueue = null;
		}
		super.onDestroy();
	}
	
	protected void removeAllRequest() {
		synchronized (mReqQueue) {
			Set<Entry<String, TypeKit>> set = mReqQueue.entrySet();											//移除未完成的请求
			if (null == set || 0 == set.size()) {
				return;
			}
			// Each entry is cancelled on the client it was registered with; entries with an empty
			// id or no kit are skipped but still cleared below.
			for (Map.Entry<String, TypeKit> entry : set) {
				String requestId = entry.getKey();
				if (TextUtils.isEmpty(requestId)) {
					continue;
				}
				TypeKit typeKit = entry.getValue();
				if (null != typeKit && TypeKit.NETROID == typeKit) {
					nKit.cancelRequests(requestId);
				} else if (null != typeKit && TypeKit.HTTP == typeKit) {
					httpKit.cancel(requestId);
				}
			}
			mReqQueue.clear();
		}
	}

	public void showProgressDialog(String tips, String requestId, TypeKit typeKit) {		
		// Registration happens even when the dialog is already showing, so several requests share
		// one dialog and the first tips text stays.
		if (!TextUtils.isEmpty(requestId) && null != typeKit) {
			synchronized (mReqQueue) {
				mReqQueue.put(requestId, typeKit);
			}
		}
		
		if (null != mResponseServerDialogWindow && mResponseServerDialogWindow.isShowing()) {
			return;
		}
        
		View view = getLayoutInflater().inflate(R.layout.progressdialog, null);
		ImageView imgProg = (ImageView) view.findViewById(R.id.imageProgressDialog);
		TextView txtTips = (TextView) view.findViewById(R.id.tipTextView);
		imgProg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.progress_anim));
		txtTips.setText(tips);

		mResponseServerDialogWindow = new Dialog(this, R.style.ProgressRoundTheme);
		mResponseServerDialogWindow.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		// Back can dismiss the dialog, which through the dismiss listener cancels every queued
		// request; touches outside are ignored.
		mResponseServerDialogWindow.setCancelable(true);
		mResponseServerDialogWindow.setCanceledOnTouchOutside(false);
		mResponseServerDialogWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cleared so the next call builds a new dialog instead of reusing a dismissed one.
				// The listener runs later than dismiss, so a newer dialog and its requests are kept.
				if (mResponseServerDialogWindow == dialog) {
					mResponseServerDialogWindow = null;
					removeAllRequest();
				}
			}
		});
		mResponseServerDialogWindow.show();
	}

	public void closeProgressDialog(String requestId) {
		boolean needClose = true;	
		// With a non-empty id the dialog stays open while other ids remain: for queue {a, b},
		// closing a leaves size 1 and nothing is dismissed, then closing b dismisses it.
		if (!TextUtils.isEmpty(requestId) && null != mReqQueue) {
			synchronized (mReqQueue) {
				mReqQueue.remove(requestId);
			}
			if (0 < mReqQueue.size()) {
				needClose = false;
			}
		}
		
		if (needClose && null != mResponseServerDialogWindow && mResponseServerDialogWindow.isShowing()) {
			mResponseServerDialogWindow.dismiss();
		}
	}

	/**
	 * By default only shows a non-empty server message; subclasses can override to react to
	 * specific codes.
	 */
	protected void processResponseErrorCode(AType aType, int errorCode, String tips) {
		if (!TextUtils.isEmpty(tips)) {
			CommonUtils.showMessage(tips);
		}
	}
	
	@Override
    public void onNetroidSuccessListener(AType aType, ResultBean<?> response, String requestId) {
		if (null != mReqQueue) {
			if (200 == response.getCode()) {
				onNetroidSuccess(aType, response, requestId);
			} else if (1000 < response.getCode()){
				processResponseErrorCode(aType, response.getCode(), response.getMsg());
				onNetroidSuccess(aType, response, requestId);
			} else {
				Logger.error("errtag", "There must be something wrong");
			}
		}
		closeProgressDialog(requestId);
    }
    
    @Override
    public void onNetroidErrorListener(int errorCode, String msg, String requestId) {
    	if (null != mReqQueue) {
    		if (!TextUtils.isEmpty(msg)) {
    			CommonUtils.showMessage(msg);
    		} else {
    			if (null != requestId) {
    				Logger.error("errtag", "Error code : " + errorCode + ", request id : " + requestId);
    			} else {
    				Logger.error("errtag", "Error code : " + errorCode);
    			}
    		}
		}
    	closeProgressDialog(requestId);
    }
	
	/**
	 * Default handling for HTTP failures; overriding replaces both the message and the log.
	 */
	protected void onHttpError(HttpResponse2 httpResponse) {
		if (null != httpResponse.result && !TextUtils.isEmpty(httpResponse.result.getMsg())) {
			CommonUtils.showMessage(httpResponse.result.getMsg());
		} else {
			Logger.error("errtag", "Error code : " + httpResponse.code + ", request url : " + httpResponse.request.api.url);
		}
	}
	
	/**
	 * Called from MessageHandler; tag is the request for results and the raw progress object for
	 * download updates.
	 */
	public abstract void onHttpSuccess(AType aType, ResultBean<?> response, Object tag);
	public abstract void onNetroidSuccess(AType aType, ResultBean<?> response, String requestId);
}
