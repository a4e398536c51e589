package com.iflytek.statssdk.device;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public final class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // A null context gives null.
        return context == null ? null : context.getResources().getDisplayMetrics();
    }
}
