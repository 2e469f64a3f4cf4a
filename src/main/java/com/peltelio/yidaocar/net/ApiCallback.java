package com.peltelio.yidaocar.net;

import com.peltelio.yidaocar.net.http.DownloadProgress;
import com.peltelio.yidaocar.net.http.HttpResponse2;

public interface ApiCallback {

	/**
	 * The AType comes back with each response, so one callback object can serve many different
	 * requests.
	 */
	public void onResponse(HttpApi.AType apiType, int nHttpCode, ResultBean<?> resultData, Object responseExtra);

	/**
	 * The result of an HttpService request, whatever its code (200 success, >1000 server error, others client errors).
	 */
	public void onError(HttpResponse2 response);

	void onProgress(DownloadProgress downloadProgress);

}
