/*
 * Receives request outcomes: a parsed ResultBean on success, or an error code and message, each
 * with the caller's tag.
 */
package com.peltelio.yidaocar.net.request;

import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;

public interface NetroidListener {

    public void onNetroidSuccessListener(HttpApi.AType apiType, ResultBean<?> result, String tag);

    public void onNetroidErrorListener(int code, final String msg, String tag);

}
