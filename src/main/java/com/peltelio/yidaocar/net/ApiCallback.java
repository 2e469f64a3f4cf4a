package com.peltelio.yidaocar.net;

import com.peltelio.yidaocar.net.http.DownloadProgress;
import com.peltelio.yidaocar.net.http.HttpResponse2;

public interface ApiCallback {

	/**
	 * The AType comes back with each response, so one callback object can serve many different
	 * requests.
	 */
	public void onResponse(HttpApi.AType apiType, int nHttpCode, ResultBean<?> resultData, Object responseExtra);

	public void onError(HttpResponse2 response);

	void onProgress(DownloadProgress downloadProgress);

}
