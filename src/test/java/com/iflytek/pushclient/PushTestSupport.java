package com.iflytek.pushclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.LocalSockets;
import com.iflytek.TestUIAplication;
import com.iflytek.pushclient.connection.ReconnectionManager;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.internal.config.ConfigManager;
import com.iflytek.pushclient.internal.device.DeviceInfo;
import com.iflytek.pushclient.manager.ClientManager;
import com.iflytek.pushclient.manager.PushController;
import com.iflytek.pushclient.manager.PushTimeAlarmManager;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.ThreadPoolManager;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Helpers of the pushclient tests: the end of the push side's process, waiting while the app runs. */
public final class PushTestSupport {

    /**
     * The end of the app's process for the push side: PushController's connection, alarm and election socket
     * close, the pool's requests end, and the SDK's singletons and static settings go.
     */
    public static void reset() throws Exception {
        PushController controller = ReflectionHelpers.getStaticField(PushController.class, "instance");
        // The pool is drained before and after shutdown, so no request is still running when the
        // singletons are cleared below.
        awaitPool();
        if (null != controller) {
            controller.shutdown();
            awaitPool();
        }
        // PushController is cleared last, after its shutdown above has run.
        for (Class<?> type : new Class<?>[] { PushSettings.class, ClientManager.class, ConfigManager.class,
                DeviceInfo.class, PushTimeAlarmManager.class, PushController.class }) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Clearing the instances leaves these static values alone, so they are reset here for the
        // next test.
        PushManager.APPID = "";
        PushConstants.deviceId = "";
        ReconnectionManager.baseIntervalSeconds = -1;
        LocalSockets.reset();
    }

    private static void awaitPool() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManager.executor;
        // 250 rounds of 20 ms wait up to 5 s; a pool still busy after that is not reported as a
        // failure.
        for (int i = 0; i < 250 && pool.getActiveCount() + pool.getQueue().size() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Runs the app (its main looper, 100 ms of its clock a round) and the push side's services until the
     * condition holds, for up to ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds advance the looper clock by 50 s, while their 20 ms sleeps take about 10 s of
        // real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Services started by this round's looper tasks run before the condition is checked.
            TestUIAplication.runStartedServices();
            if (condition.call()) {
                return;
            }
            // A real sleep gives the background pool threads time to move on.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
