package com.iflytek.statssdk;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Looper;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.control.UidManager;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.UrlConfig;
import com.iflytek.statssdk.executor.ThreadPools;
import com.iflytek.statssdk.storage.core.LogStorageManager;
import com.iflytek.statssdk.storage.operate.OperateManager;
import com.iflytek.statssdk.util.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helper: the SDK keeps its state in singletons, which outlive a Robolectric test in the same JVM.
 * reset ends the SDK's handler threads and drops the singletons, as the end of the app's process does.
 * idle waits until the app, the SDK's handler threads and its requests have nothing left to do now.
 */
public final class SdkState {

    /**
     * Returns after three passes in a row find the request pool's counts equal and the main looper
     * idle, or after 10 s without failing. One quiet pass is not enough, since a request ending on
     * a pool thread can post to a looper after the check.
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ThreadPools.executor;
        long deadline = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : handlerLoopers()) {
                shadowOf(looper).idle();
            }
            // ThreadPoolExecutor gives both counts only approximately, which the three quiet
            // passes make up for.
            if (requests.getCompletedTaskCount() == requests.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            // Gives the pool's threads time to run between passes.
            Thread.sleep(2);
        }
    }

    /** Moves the clock of the app and the SDK's handlers on, running what falls due. */
    public static void advance(Duration duration) throws InterruptedException {
        // Work already queued runs at the present time before the clock moves. The second idle
        // then runs what the due tasks posted.
        idle();
        for (Looper looper : handlerLoopers()) {
            shadowOf(looper).idleFor(duration);
        }
        idle();
    }

    private static List<Looper> handlerLoopers() {
        List<Looper> loopers = new ArrayList<Looper>();
        // Handler threads are found by name among the live threads. A thread whose looper reset
        // quit can still be listed, hence the isAlive check.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "StatsSdkHandlerThread".equals(thread.getName()) && thread.isAlive()) {
                loopers.add(((HandlerThread) thread).getLooper());
            }
        }
        return loopers;
    }

    /**
     * The handler loopers quit first, so no queued task reaches a singleton while it is being
     * dropped. The database is closed before LogStorageManager's instance goes, else its
     * connection stays open into the next test.
     */
    public static void reset() throws Exception {
        for (Looper looper : handlerLoopers()) {
            looper.quit();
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
        // A fresh LogConfig from its declared no-argument constructor, reached whether or not it
        // is public, replaces one a test changed, such as connectTimeout in StatsJobsTest.
        Constructor<?> config = Class.forName("com.iflytek.statssdk.config.LogConfig").getDeclaredConstructor();
        config.setAccessible(true);
        set(LogConfigController.class, "config", config.newInstance());
        // Extra params live in a static map that would carry into the next test.
        UrlConfig.getExtraParams().clear();
        DebugLog.setDebugable(false);
    }

    /**
     * Static fields only: the target object is null.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
