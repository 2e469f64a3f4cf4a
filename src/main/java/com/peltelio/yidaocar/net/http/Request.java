/*
 * A plain mutable description of one HTTP call: target host, endpoint, method, parameters, files,
 * how the response should be handled, and whom to notify. Callers construct one, set its public
 * fields and pass it on to be executed. Unset fields default to a POST handled as KVALUE into
 * ResultBean.
 */
package com.peltelio.yidaocar.net.http;

import com.peltelio.yidaocar.net.ApiCallback;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpHost;

public class Request {

    public enum ProcessType {
        KVALUE,            // KV形式的参数和返回值为POJO
        FILE,            // KV形式的参数和文件形式的返回值
        MESSAGE,    // KV形式的参数和返回值
        TEXT
    }

    public enum Method {
        POST,
        GET
    }

    public interface RequestFilter{
        boolean accept(Request request);
    }

    public ProcessType processType = ProcessType.KVALUE;
    public Method method = Method.POST;
    public HttpHost host;
    public HttpApi.ApiEndpoint api;
    public HashMap<String, String> params;
    public HashMap<String, File> files; //文件集合
    public Class<?> responseType = ResultBean.class; //返回类型
    public ApiCallback callback;
    public String fileName; //需要下载的文件名称
    public String savePath; //文件保存路径
    public String requestId; //请求标识，用于进度框和取消

    /**
     * Always copies the endpoint into a new ApiEndpoint, so the caller's shared endpoint object is
     * never changed. With addSuffix, the text from HttpApi.emptyText() is appended to the url.
     */
    public Request(HttpHost host, HttpApi.ApiEndpoint api, boolean addSuffix) {
        this.host = host;
        if (addSuffix)
            this.api = new HttpApi.ApiEndpoint(api.type, api.url + HttpApi.emptyText());
        else
            this.api = new HttpApi.ApiEndpoint(api.type, api.url);
    }

    public Request(HttpHost host, HttpApi.ApiEndpoint api) {
        this(host, api, true);
    }
}
