/*
 * Gates android.util.Log calls behind flags that all copy AppState.debuggable once, when the class
 * is loaded, so every level is on or off together. Messages pass through String.valueOf, so a null
 * message logs as the text null.
 */
package com.peltelio.yidaocar.utility;

import android.util.Log;

import com.peltelio.yidaocar.system.AppState;

public class Logger {

    /**
     * Being static final, these flags keep their first value even if AppState.debuggable changes
     * later.
     */
    private static final boolean verboseEnabled = AppState.debuggable;
    private static final boolean debugEnabled = AppState.debuggable;
    private static final boolean infoEnabled = AppState.debuggable;
    private static final boolean warnEnabled = AppState.debuggable;
    private static final boolean errorEnabled = AppState.debuggable;
    private static final boolean traceEnabled = AppState.debuggable;

    /**
     * Its body is empty, so it writes nothing whatever the flag holds.
     */
    public static void trace(String tag) {
        if (traceEnabled) {
        }
    }

    @Deprecated
    public static void error(String tag, Object msg) {
        if (errorEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    @Deprecated
    public static void debug(String tag, Object msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    @Deprecated
    public static void info(String tag, Object msg) {
        if (infoEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    @Deprecated
    public static void verbose(String tag, Object msg) {
        if (verboseEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    @Deprecated
    public static void warn(String tag, Object msg) {
        if (warnEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    @Deprecated
    public static void error(String tag, Object msg, Throwable tr) {
        if (errorEnabled) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    @Deprecated
    public static void warn(String tag, Object msg, Throwable tr) {
        if (warnEnabled) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

}
