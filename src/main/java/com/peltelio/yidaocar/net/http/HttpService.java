/*
 * Starts app requests by filling in Request objects and handing them to one RequestManager, which
 * reports results through the callback set on each request. setHosts must run before getProfile,
 * because the profile request targets apiHost. reset cancels everything still held by the manager
 * and clears the hosts again. The public calls return whether a request was submitted, not whether
 * it succeeded.
 */
package com.peltelio.yidaocar.net.http;

import android.content.Context;

import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.UpgradeManager;
import com.peltelio.yidaocar.entity.gson.MyProfile;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.http.Request.Method;
import com.peltelio.yidaocar.net.http.Request.ProcessType;
import com.peltelio.yidaocar.system.NetworkUtils;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpHost;

public class HttpService{
	private static final String TAG = HttpService.class.getSimpleName();
	private HttpHost apiHost = null;
	private HttpHost secureHost = null;
	private HttpHost uploadHost = null;
	private HttpHost defaultHost = new HttpHost("carservice.example",80,"http");

	private RequestManager manager = new RequestManager();

	public HttpService(Context context) {
	}

	/**
	 * secureHost reuses the API address but is always https on 443. apiHost and uploadHost keep
	 * HttpHost's default http scheme with the given ports.
	 */
	public void setHosts(String hostAddr, int port, String hostuploadAddr, int portupload) {
		apiHost = new HttpHost(hostAddr, port);
		secureHost = new HttpHost(hostAddr, 443, "https");
		uploadHost = new HttpHost(hostuploadAddr, portupload);
	}

	/**
	 * Cancels first, so requests already queued stop before the hosts they target are cleared.
	 */
	public void reset() {
		if (manager != null) {
			manager.cancelAll();
		}
		apiHost = null;
		secureHost = null;
		uploadHost = null;
	}

	public void cancel(String requestTag) {
		if (manager != null)
			manager.cancel(requestTag);
	}

	/**
	 * Returns false when no network is available. It always logs in that case and shows a message
	 * only when isToast is set.
	 */
	private boolean checkNetwork(HashMap<String, String> params, boolean needLogin, boolean isToast) {
		boolean result = true;
		if (!NetworkUtils.isNetworkAvailable()) {
			if (isToast)
				CommonUtils.showMessage("网络连接不可用");
			Logger.debug(TAG, "The network connection is unavailable!");
			return false;
		}
		return result;
	}
	// 下载apk文件
	public boolean downloadApk(String url, String fileName, String savePath) {
		boolean res = false;
		try {
			URL apkUrl = new URL(url);
			// URL.getPort() is -1 when the URL names no port, which HttpHost treats as the
			// scheme's default. getFile keeps both the path and the query string.
			HttpHost host = new HttpHost(apkUrl.getHost(), apkUrl.getPort(), apkUrl.getProtocol());
			HttpApi.ApiEndpoint api = new HttpApi.ApiEndpoint(HttpApi.AType.DOWNLOAD_APK_NOR, apkUrl.getFile());
			// Passing false keeps the path exactly as given from the URL, with no endpoint suffix
			// appended.
			Request request = new Request(host, api, false);
			request.processType = ProcessType.FILE;
			request.method = Method.GET;
			request.fileName = fileName;
			request.savePath = savePath;
			request.callback = UpgradeManager.getInstance();
			request.requestId = "donwloadapk";
			manager.execute(request);
			// True only means the download was handed to the manager. Progress and completion are
			// reported to UpgradeManager as the callback.
			res = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取用户资料
	 * @return 请求是否已提交，如果请求成功，那么结果将在callback中回调
	 */
	public boolean getProfile() {
		boolean res = false;

		HashMap<String, String> params = new HashMap<String, String>();
		// Without a network nothing is sent and false is returned, with no message shown because
		// isToast is false.
		if (checkNetwork(params, true, false)) {
			// The two-argument constructor appends the endpoint suffix to the myProfile path.
			Request request = new Request(apiHost, HttpApi.myProfile);
			request.processType = ProcessType.KVALUE;
			// Sets the class that the response's result is read into for this request.
			request.responseType = MyProfile.class;

			request.method = Method.POST;
			request.params = params;
			request.savePath = null;
			request.callback = LoginManager.getInstance();
			manager.execute(request);
			res = true;
		}
		return res;
	}
}
