package com.iflytek.statssdk.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查
 */
public final class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // A null context gives false. checkCallingOrSelfPermission also counts an IPC caller's
        // grant.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
