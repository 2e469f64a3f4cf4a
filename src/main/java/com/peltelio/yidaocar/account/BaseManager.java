/*
 * Base for the account managers: it hands network results to one caller-supplied Android Handler
 * as Messages. Subclasses call these senders from their callbacks, and the handler routes on
 * Message.what.
 */
package com.peltelio.yidaocar.account;

import android.os.Handler;
import android.os.Message;

import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.http.DownloadProgress;
import com.peltelio.yidaocar.net.http.HttpResponse2;

import java.lang.ref.WeakReference;

/**
 * 将回调的数据用Handler传递给UI线程
 */
public abstract class BaseManager {
    /**
     * Held weakly so this long-lived manager never keeps the handler alive; when it is unset or
     * collected, every sender drops its message.
     */
    private WeakReference< Handler > handlerRef;

    public void setHandler(Handler handler) {
        handlerRef = new WeakReference< Handler >(handler);
    }

    protected void sendResult(HttpResponse2 response) {
        if (handlerRef != null && handlerRef.get() != null) {
            Message message = handlerRef.get().obtainMessage();
            // what is the request's API type code and arg1 the HTTP status, so one handler can
            // route many kinds of request.
            message.what = response.request.api.type.nCode;
            message.arg1 = response.statusCode;
            message.obj = response;
            message.sendToTarget();
        }
    }

    protected void postMessage(int what, int arg1, Object obj) {
        if (handlerRef != null && handlerRef.get() != null) {
            // Builds a fresh Message rather than obtaining one, and leaves obj null when none is
            // given.
            Message message = new Message();
            message.what = what;
            message.arg1 = arg1;
            if (obj != null) {
                message.obj = obj;
            }

            handlerRef.get().sendMessage(message);
        }
    }

    /**
     * 发送下载进度消息对象
     *
     * @param progress 下载进度消息对象
     */
    protected void sendProgress(DownloadProgress progress) {
        if (handlerRef != null && handlerRef.get() != null) {
            Message message = handlerRef.get().obtainMessage();
            message.what = HttpApi.AType.DOWNLOAD_FILE_PROGRESS.nCode;
            // arg1 is a constant 2 here, not a status code.
            message.arg1 = 2;
            message.obj = progress;

            message.sendToTarget();
        }
    }

}
