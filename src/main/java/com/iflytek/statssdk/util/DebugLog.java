/*
 * Wraps android.util.Log behind one flag that starts off. Every level from verbose to error writes
 * only while setDebugable(true) is in effect, and the Throwable overloads hand the stack trace to
 * Log unchanged.
 */
package com.iflytek.statssdk.util;

import android.util.Log;

/**
 * SDK的调试日志，只在调试开关打开时输出。同一开关也让UrlConfig选用测试服务器。
 */
public final class DebugLog {

    /**
     * Volatile, so a flag set on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean debugable = false;

    public static void setDebugable(boolean flag) {
        debugable = flag;
    }

    /**
     * Callers test this before building costly messages, as ClassLoaderUtils does before
     * concatenating its text.
     */
    public static boolean isDebugEnabled() {
        return debugable;
    }

    public static void verbose(String tag, String msg) {
        if (debugable) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugable) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (debugable) {
            Log.d(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        if (debugable) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (debugable) {
            Log.i(tag, msg, t);
        }
    }

    public static void warn(String tag, String msg) {
        if (debugable) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (debugable) {
            Log.w(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        if (debugable) {
            Log.e(tag, msg);
        }
    }
}
