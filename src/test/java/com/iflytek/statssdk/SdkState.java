package com.iflytek.statssdk;

import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.control.UidManager;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.UrlConfig;
import com.iflytek.statssdk.storage.core.LogStorageManager;
import com.iflytek.statssdk.storage.operate.OperateManager;
import com.iflytek.statssdk.util.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Test helper: the SDK keeps its state in singletons, which outlive a Robolectric test in the same JVM.
 * reset ends the SDK's handler threads and drops the singletons, as the end of the app's process does.
 */
public final class SdkState {

    public static void reset() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "StatsSdkHandlerThread".equals(thread.getName())) {
                ((HandlerThread) thread).quit();
            }
        }
        Field database = LogStorageManager.class.getDeclaredField("database");
        database.setAccessible(true);
        if (database.get(LogStorageManager.getInstance()) != null) {
            ((SQLiteDatabase) database.get(LogStorageManager.getInstance())).close();
        }
        set(Logger.class, "engine", null);
        set(UidManager.class, "instance", null);
        set(AppEnvironment.class, "instance", null);
        set(LogStorageManager.class, "instance", null);
        set(OperateManager.class, "instance", null);
        Constructor<?> config = Class.forName("com.iflytek.statssdk.config.LogConfig").getDeclaredConstructor();
        config.setAccessible(true);
        set(LogConfigController.class, "config", config.newInstance());
        UrlConfig.getExtraParams().clear();
        Logger2.setDebugable(false);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
