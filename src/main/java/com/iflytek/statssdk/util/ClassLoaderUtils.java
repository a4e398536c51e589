/*
 * Reflection and manifest helpers that swallow every failure: failed instances come back null and
 * failed process checks come back false.
 */
package com.iflytek.statssdk.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;

/**
 * 类加载与进程相关工具
 */
public final class ClassLoaderUtils {

    /**
     * 按类名创建实例，失败或类型不符时返回null
     */
    public static <T> T newInstance(String className, Class<T> type) {
        try {
            // Needs a public no-argument constructor; Class.newInstance also passes on the
            // constructor's checked exceptions, which the Throwable catch absorbs.
            Object object = Class.forName(className).newInstance();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (Throwable t) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("ClassLoaderUtils", "newInstance fail, " + className, t);
            }
            return null;
        }
    }

    /**
     * 服务是否声明在应用默认进程之外的进程中；未声明时为false
     */
    public static boolean isMultiProcess(Context context, Class<? extends Service> service) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(new ComponentName(context, service), 0);
            // A service with no processName of its own runs in the app's default process and
            // counts as single-process.
            return info.processName != null && !info.processName.equals(context.getApplicationInfo().processName);
        } catch (Throwable t) {
            return false;
        }
    }
}
