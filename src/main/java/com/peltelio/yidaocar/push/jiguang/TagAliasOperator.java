/*
 * Tracks tag and alias requests sent to JPush by sequence number. submit records the bean in
 * pending and calls the SDK, and the result callbacks look the sequence up in finish. A timeout
 * reply re-sends the same bean under the same sequence after RETRY_DELAY on the main thread; any
 * other reply drops the bean from pending.
 */
package com.peltelio.yidaocar.push.jiguang;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.peltelio.yidaocar.utility.Logger;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 记录提交给推送服务的标签、别名操作；操作超时时稍后重试，其余结果结束该操作
 */
public class TagAliasOperator {
    private static final String TAG = TagAliasOperator.class.getSimpleName();
    /** 推送服务的超时错误码，可重试 */
    private static final int ERROR_TIMEOUT = 6002;
    /**
     * 60 * 1000 = 60000 ms, one minute between retries.
     */
    private static final long RETRY_DELAY = 60 * 1000;

    /**
     * Public and mutable; nothing in this class reads or changes it.
     */
    public static int requestSeq = 1;
    private static TagAliasOperator instance;

    private final SparseArray<TagAliasBean> pending = new SparseArray<TagAliasBean>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class TagAliasBean {
        public int sequence;
        public Set<String> tags;
        public String alias;
        public boolean isAlias;
    }

    public static synchronized TagAliasOperator getInstance() {
        if (instance == null) {
            instance = new TagAliasOperator();
        }
        return instance;
    }

    public void submit(Context context, int sequence, TagAliasBean bean) {
        // Recorded before the SDK call, so a result arriving at once still finds it. Reusing a
        // sequence replaces the earlier bean.
        pending.put(sequence, bean);
        if (bean.isAlias) {
            JPushInterface.setAlias(context, sequence, bean.alias);
        } else {
            JPushInterface.setTags(context, sequence, bean.tags);
        }
    }

    public void onTagResult(Context context, JPushMessage message) {
        finish(context, message, "tags");
    }

    public void onCheckTagResult(Context context, JPushMessage message) {
        finish(context, message, "check tag");
    }

    public void onAliasResult(Context context, JPushMessage message) {
        finish(context, message, "alias");
    }

    private void finish(final Context context, JPushMessage message, String what) {
        final int sequence = message.getSequence();
        final TagAliasBean bean = pending.get(sequence);
        Logger.debug(TAG, what + " result seq=" + sequence + " code=" + message.getErrorCode());
        // A result for an unknown sequence is only logged. Each further timeout schedules another
        // one-minute retry.
        if (bean != null && message.getErrorCode() == ERROR_TIMEOUT) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    submit(context, sequence, bean);
                }
            }, RETRY_DELAY);
        } else {
            pending.remove(sequence);
        }
    }
}
