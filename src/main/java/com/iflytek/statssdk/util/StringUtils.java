/*
 * Null-tolerant string checks, plus creation of trace ids.
 */
package com.iflytek.statssdk.util;

import java.util.UUID;

/**
 * 字符串工具
 */
public final class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, e.g. "  " is blank but not empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 每个请求一个的跟踪id
     */
    public static String newTraceId() {
        // A random UUID with its four hyphens removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
