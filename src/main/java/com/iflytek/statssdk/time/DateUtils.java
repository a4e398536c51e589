/*
 * Formats epoch milliseconds with a pattern in the China locale; each call builds a fresh
 * SimpleDateFormat.
 */
package com.iflytek.statssdk.time;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间格式化
 */
public final class DateUtils {

    public static Locale defaultLocale() {
        return Locale.CHINA;
    }

    public static String formatMillis(String pattern, long millis) {
        return new SimpleDateFormat(pattern, defaultLocale()).format(millis);
    }
}
