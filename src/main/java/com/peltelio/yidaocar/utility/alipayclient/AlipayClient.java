/*
 * Runs an Alipay SDK payment on a new thread and posts the raw result string to the caller's
 * Handler.
 */
package com.peltelio.yidaocar.utility.alipayclient;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝客户端支付：在后台线程调起支付，把原始结果字符串发给调用方的 Handler。
 */
public class AlipayClient {

    /**
     * @param orderInfo 服务器签好的订单字符串
     * @param what      结果消息的 what，msg.obj 为原始结果字符串
     */
    public static void pay(final String orderInfo, final Activity activity, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // PayTask.pay blocks until the payment flow ends, which is why it runs off the
                // calling thread.
                String result = payTask.pay(orderInfo, true);
                Message msg = handler.obtainMessage(what, result);
                // The message is delivered on the handler's own looper thread, so the caller can
                // update the UI there.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
