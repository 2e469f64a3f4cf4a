/*
 * Bundles one request's outcome for the callback. result is null whenever the request fails before
 * parsing, because RequestManager.fail passes null.
 */
package com.peltelio.yidaocar.net.http;

import com.peltelio.yidaocar.net.ResultBean;

/**
 * 一次HttpService请求的结果
 */
public class HttpResponse2 {
    public Request request;
    public ResultBean<?> result;
    /** 结果码：200成功，>1000为服务器错误码，其它为客户端错误 */
    public int code;
    /** 与code相同，账户模块按此名读取 */
    public int statusCode;

    public HttpResponse2(Request request, int code, ResultBean<?> result) {
        this.request = request;
        this.code = code;
        this.statusCode = code;
        this.result = result;
    }
}
