package com.iflytek.statssdk.device;

import android.os.Environment;

/**
 * 存储路径工具
 */
public final class PathUtil {

    public static String getExternalStoragePath() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable t) {
            // Returns an empty string, never null, on any failure.
            return "";
        }
    }
}
