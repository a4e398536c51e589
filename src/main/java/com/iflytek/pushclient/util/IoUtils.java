package com.iflytek.pushclient.util;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Close failures are only logged, so a call from a finally block never replaces an
                // earlier exception.
                PushLog.logWarn("IoUtils", "close error");
            }
        }
    }
}
