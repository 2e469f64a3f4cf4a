/*
 * Builds Netroid requests for API endpoints and turns their JSON replies into ResultBean objects
 * typed by a data class the caller gives. submitRequest makes a form POST whose success reply is
 * parsed on a new thread by ResultTask, which posts the outcome back through a Handler;
 * submitFiles makes a multipart upload whose reply is parsed directly in its success callback.
 * Each outcome is reported twice: to the optional ApiCallback with a result code, and to the
 * NetroidListener as success or as an error code with a message. Local failures use fixed codes:
 * 10 network error, 13 bad JSON, 14 other exception, 15 cancelled. Both methods return the request
 * without queueing it.
 */
package com.peltelio.yidaocar.net.request;

import android.os.Handler;
import android.os.Message;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.error.AuthFailureError;
import com.duowan.mobile.netroid.error.NetroidError;
import com.duowan.mobile.netroid.request.MultipartRequest;
import com.duowan.mobile.netroid.request.StringRequest;
import com.duowan.mobile.netroid.toolbox.DefaultRetryPolicy;
import com.google.gson.JsonSyntaxException;
import com.peltelio.yidaocar.net.ApiCallback;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.reminder.YiDaoReminderActivity;
import com.peltelio.yidaocar.utility.Logger;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

public class RequestHelper {
    private static final String logTag = RequestHelper.class.getSimpleName();

    /**
     * The declare of type.
     *
     * @param rawType            The class type.
     * @param actualTypeArguments The actual types.
     * @return ParameterizedType
     */
    private static ParameterizedType makeParameterizedType(final Class<?> rawType, final Type... actualTypeArguments) {
        // Gson reads the raw type and the type arguments, so for objClass Foo this acts as
        // ResultBean<Foo> and the data field is filled as Foo instead of a generic map; the owner
        // type is left null.
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return actualTypeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    protected static StringRequest submitRequest(HttpHost host, final HttpApi.ApiEndpoint api, final String dataTag,
                                                                 final HashMap<String, String> paramHashMap,
                                                                 final Class<?> objClass, final ApiCallback listener,
                                                                 final NetroidListener listenerIt) {
        // The parts are joined with nothing between them: the host's URI, then the endpoint path,
        // then what HttpApi.emptyText() returns, so api.url must carry its own leading slash.
        final String url = host.toURI() + api.url + HttpApi.emptyText();
        final HttpApi.AType apiType = api.type;

        Logger.debug(logTag, "Netroid submit : url=" + url);
        Logger.error("TAG", "dddd"+url);

        StringRequest request = new StringRequest(Request.POST, url,
                new Listener<String>() {
                    @Override
                    public void onSuccess(final String jsonObject, boolean success) {
                        // A new thread is started for each reply so parsing leaves the callback
                        // thread; ResultTask's Handler is built here, on the callback thread, so
                        // its NetroidListener calls return to this thread.
                        new Thread(new ResultTask(1,jsonObject,success,apiType,dataTag,objClass,listener,listenerIt)).start();

                    }

                    @Override
                    public void onCancel() {
                        // Cancel is code 15, with a null result for the ApiCallback and an empty
                        // message for the NetroidListener, which has no null check and so must be
                        // non-null.
                        if (listener != null) {
                            listener.onResponse(apiType, 15, null, dataTag);
                        }
                        listenerIt.onNetroidErrorListener(15,"",dataTag);
                        Logger.error(logTag, "client cancel request, request = " + apiType);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        if (listener != null) {
                            // Any transport failure becomes code 10; the HTTP status, when a
                            // response exists, is only logged and not passed to either listener.
                            listener.onResponse(apiType, 10, null, dataTag);
                        }
                        listenerIt.onNetroidErrorListener(10,"网络异常",dataTag);
                        if (error != null && error.networkResponse != null) {
                            Logger.error(logTag, "error is : " + error.networkResponse.statusCode + ", request = " + apiType);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // paramHashMap becomes the POST form body and must not be null, because toString
                // is called on it here.
                Logger.debug(logTag, "params : " + paramHashMap.toString());
                return paramHashMap;
            }
        };

        // 60000 ms initial timeout, up to 3 retries, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3,
                1));

        return request;

    }

    protected static MultipartRequest submitFiles(HttpHost host,final HttpApi.ApiEndpoint api,final HashMap<String,File> files, final String dataTag,
                                                               final HashMap<String, String> paramHashMap,
                                                               final Class<?> objClass, final ApiCallback listener,final NetroidListener listenerIt) {


        final String url = host.toURI() + api.url
                + HttpApi.emptyText();
        final HttpApi.AType apiType = api.type;
        Logger.debug(logTag, "Netroid submitFiles : params="+ paramHashMap);
        Logger.debug(logTag, "Netroid submitFiles : files="+ files);
        Logger.debug(logTag, "Netroid submitFiles : url="+ url);




        // Unlike submitRequest, the reply is parsed in this callback with no extra thread, and
        // codes 1011 and 1999 get no special handling: every parsed code, 0 included, goes to both
        // listeners as success.
        Listener<String> uploadListener = new Listener<String>() {

            @Override
            public void onSuccess(final String jsonObject, boolean success) {
                Logger.debug(logTag, "jsonObject==" + jsonObject);
                Logger.trace(jsonObject);
                Logger.debug(logTag, "apiType==" + apiType);
                Logger.error("TAG", "上传文件成功后" + jsonObject.toString());
                Logger.debug(logTag, "apiType==" + apiType);
                ResultBean<?> result = null;
                com.google.gson.Gson gson = new com.google.gson.Gson();
                try {

                    // On an empty reply Gson returns null, so result.getCode() throws a
                    // NullPointerException, which the generic catch turns into code 14.
                    ParameterizedType type = makeParameterizedType(
                            ResultBean.class, objClass);
                    result = gson.fromJson(
                            jsonObject,
                            type);
                    if (listener != null) {
                        listener.onResponse(apiType, result.getCode(),
                                result, dataTag);
                    }
                    listenerIt.onNetroidSuccessListener(apiType,result,dataTag);
                } catch (JsonSyntaxException e) {
                    Logger.debug(logTag,
                            "processNetroid -- JsonSyntaxException info="
                                    + e.toString() + ",result="
                                    + jsonObject);
                    Logger.warn(logTag,
                            "processNetroid -- JsonSyntaxException info="
                                    + e.getMessage() + ",result="
                                    + jsonObject);
                    if (listener != null) {
                        listener.onResponse(apiType, 13, null,
                                dataTag);
                    }
                    // Malformed JSON is code 13 on both listeners; any other exception below is
                    // code 14.
                    listenerIt.onNetroidErrorListener(13,"数据格式异常",dataTag);
                } catch (Exception e) {
                    Logger.debug(logTag,
                            "processNetroid -- Exception info="
                                    + e.toString());
                    Logger.warn(logTag,
                            "processNetroid -- Exception info="
                                    + e.getMessage());
                    if (listener != null) {
                        listener.onResponse(apiType, 14, null,
                                dataTag);
                    }
                    listenerIt.onNetroidErrorListener(14,"上传失败",dataTag);
                }

            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onResponse(apiType, 15, null, dataTag);
                }
                listenerIt.onNetroidErrorListener(15,"",dataTag);
                Logger.error(logTag, "client cancel request, request = " + apiType);
            }

            @Override
            public void onError(NetroidError error) {
                if (listener != null) {
                    listener.onResponse(apiType, 10, null, dataTag);
                }
                listenerIt.onNetroidErrorListener(10,"网络异常",dataTag);
                if (error != null && error.networkResponse != null) {
                    Logger.error(logTag, "error is : " + error.networkResponse.statusCode + ", request = " + apiType);
                }
            }
        };

        MultipartRequest request = new MultipartRequest(url,uploadListener,files,paramHashMap);
        // Uploads get a 300000 ms timeout and at most one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1,
                1));

        return request;
    }


    /**
     * Parses one StringRequest reply on its own thread, then hands the NetroidListener call to the
     * thread that built it through handler. submitRequest always passes state 1, the only state
     * run acts on.
     */
    private static class ResultTask implements Runnable {
        final int stateSuccess = 1;
        final int stateError = 2;
        final int stateCancel = 3;
        /**
         * -1 is a placeholder; the constructor always overwrites it.
         */
        int state = -1;

        String json;
        boolean success;
        /**
         * Written in run on the worker thread before the success message is sent, then read in
         * handleMessage.
         */
        ResultBean<?> result;
        HttpApi.AType apiType;
        String tag;
        Class<?> dataClass;
        ApiCallback listener;
        NetroidListener callback;

        public ResultTask(int state,String json, boolean success, HttpApi.AType apiType,
                          String tag, Class<?> dataClass, ApiCallback listener,
                          NetroidListener callback) {
            super();
            this.state = state;
            this.json = json;
            this.success = success;
            this.apiType = apiType;
            this.tag = tag;
            this.dataClass = dataClass;
            this.listener = listener;
            this.callback = callback;
        }


        /**
         * A Handler made with no Looper argument binds to the constructing thread's looper, so
         * that thread must have one; this initializer runs when ResultTask is created in
         * onSuccess, not on the worker thread.
         */
        Handler handler = new   Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only stateSuccess and stateError are handled; any other what value is ignored.
                switch (msg.what) {
                    case stateSuccess:
                        callback.onNetroidSuccessListener(apiType, result, tag);
                        break;
                    case stateError:
                        callback.onNetroidErrorListener(msg.arg1, (String) msg.obj, tag);
                        break;
                }
            }
        };

        @Override
        public void run() {
            if (state == stateSuccess) {
                Logger.debug(logTag, "jsonObject==" + json);
                Logger.trace(json);
                Logger.debug(logTag, "apiType==" + apiType);
                Logger.debug(logTag, "apiType==" + apiType);
                Logger.error("TAG", "22:" + json.toString());
                com.google.gson.Gson gson = new com.google.gson.Gson();
                try {
                    ParameterizedType resultType = makeParameterizedType(ResultBean.class, dataClass);
                    result = gson.fromJson(json, resultType);
                    Logger.error("TAG", "11:" + result);
                    // Codes 1011 and 1999 launch a reminder screen with an action string and call
                    // neither listener, so the caller gets no result for these replies.
                    if (result.getCode() == 1011) {

                        YiDaoReminderActivity.launchAction("action.slyysbt.remind.kicked.user");

                    } else if (result.getCode() == 1999) {

                        YiDaoReminderActivity.launchAction("action.slyysbt.remind.banned.user");

                    } else if (result.getCode() == 0) {
                        if (listener != null) {
                            listener.onResponse(apiType, result.getCode(), result, tag);
                        }
                            Message message = handler.obtainMessage();
                            message.what = stateError;
                            message.arg1 = result.getCode();
                            message.obj = result.getMsg();
                            message.sendToTarget();

                    } else {
                        if (listener != null) {
                            listener.onResponse(apiType, result.getCode(), result, tag);
                        }
                        handler.sendEmptyMessage(stateSuccess);
                    }

                } catch (JsonSyntaxException e) {
                    Logger.debug(logTag, "processNetroid -- JsonSyntaxException info=" + e.toString() + ",result=" + json);
                    Logger.warn(logTag, "processNetroid -- JsonSyntaxException info=" + e.getMessage() + ",result=" + json);
                    if (listener != null) {
                        listener.onResponse(apiType, 13, null, tag);
                    }
                        Message message = handler.obtainMessage();
                        message.what = stateError;
                        message.arg1 = 13;
                        message.obj = "数据格式异常";
                        message.sendToTarget();
                        e.printStackTrace();

                } catch (Exception e) {
                    Logger.debug(logTag, "processNetroid -- Exception info=" + e.toString());
                    Logger.warn(logTag, "processNetroid -- Exception info=" + e.getMessage());
                    if (listener != null) {
                        listener.onResponse(apiType, 14, null, tag);
                    }
                        Message message = handler.obtainMessage();
                        message.what = stateError;
                        message.arg1 = 14;
                        message.obj = "";
                        message.sendToTarget();
                        e.printStackTrace();
                }
                return;
            }
            // States 2 and 3 return at once, so nothing is reported for them.
            if (state == stateError)
                return;
            if (state == stateCancel)
                return;
        }

    }

}
