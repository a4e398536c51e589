package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.pushclient.PushTestSupport;
import com.iflytek.statssdk.SdkState;
import com.iflytek.statssdk.config.LogConfigurationImpl;
import com.iflytek.statssdk.control.LogService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pushserver.PushServer;
import statsserver.StatsServer;

/**
 * The app as Robolectric, its host here, runs it in every test. The host's part of a device comes first: a
 * connected Wi-Fi network, named "WIFI" as a device names it, and statssdk's LogService, declared in a process of
 * its own, started and bound to whoever binds it. The stand-in stats server (stubs/statsserver) starts on loopback
 * and its address reaches the SDK through the SDK's own setting; the stand-in push server (stubs/pushserver)
 * starts on an address that the JVM's hosts file gives the push servers' names. Then UIAplication starts as on a
 * device. runStartedServices does the system's part for the push side's services. After the test the servers
 * stop and the SDKs' process state ends.
 */
public class TestUIAplication extends UIAplication implements TestLifecycleApplication {

    /**
     * Static so that tests reach them through the class. Each test's onCreate replaces them.
     */
    public static StatsServer statsServer;
    public static PushServer pushServer;
    private static InetAddress pushAddress;
    /**
     * Only these two are run by runStartedServices; any other started service is taken off the
     * queue and never run.
     */
    private static final List<Class<? extends Service>> PUSH_SERVICES = Arrays.<Class<? extends Service>>asList(
            com.iflytek.pushclient.manager2.PushService.class, com.iflytek.utils.PushService.class);

    /**
     * One controller per class name in start order, so each service is created once and later
     * starts reach the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    /**
     * The whole list is handed to the ActivityManager each time a service is added.
     */
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
    /**
     * Shared by all services and incremented before use, so the first start id is 1.
     */
    private int startId;

    @Override
    public void onCreate() {
        try {
            statsServer = new StatsServer();
            pushServer = new PushServer(pushAddress());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        LogConfigurationImpl config = new LogConfigurationImpl();
        config.setServerUrl(statsServer.getUrl());
        config.setTestServerUrl(statsServer.getUrl().replace("/do", "/test/do"));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // The type name is set to "WIFI" so the SDK reads the name a device would report.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        LogService logService = Robolectric.setupService(LogService.class);
        // Binds to LogService get its binder inside this process, even though the service is
        // declared in a separate one.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, LogService.class), logService.onBind(null));
        // Runs last, so UIAplication's start finds the network and both server addresses in place.
        super.onCreate();
    }

    /**
     * This run's address for the push servers' names, hdns.example (the resolver the SDK names) and
     * push-server.example (pushconfig.xml), written to the JVM's hosts file (jdk.net.hosts.file in pom.xml): a
     * loopback address of this process, so that runs side by side don't meet on port 80.
     */
    private static InetAddress pushAddress() throws IOException {
        // Computed once per JVM. Later application instances reuse the address and do not rewrite
        // the hosts file.
        if (null == pushAddress) {
            long pid = ProcessHandle.current().pid();
            // The octets are the pid's bits, each cast keeping its low 8 bits: pid 70000 gives
            // 127.2.17.112. For usual pids, the 1 + keeps the second octet above 0, away from
            // 127.0.0.1.
            pushAddress = InetAddress.getByAddress(new byte[] {127, (byte) (1 + (pid >> 16)), (byte) (pid >> 8), (byte) pid});
            // Overwrites the file, so localhost has to be listed again.
            Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), ("127.0.0.1 localhost\n"
                    + pushAddress.getHostAddress() + " hdns.example push-server.example\n").getBytes("UTF-8"));
        }
        return pushAddress;
    }

    /**
     * The system's part for the push side's services (the SDK's PushService and the app's PushService, which
     * shows what the app's receiver hands on): each one started is created once, listed as running and given
     * each start command in order. Other started services are passed over.
     */
    public static void runStartedServices() {
        TestUIAplication app = (TestUIAplication) RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each intent, so every start is handled once, including
        // starts queued while earlier ones run.
        while (null != (intent = shadowOf(app).getNextStartedService())) {
            Class<? extends Service> type = null;
            for (Class<? extends Service> pushService : PUSH_SERVICES) {
                // If more than one class matched, the last would win; the names are distinct, so
                // at most one matches.
                type = pushService.getName().equals(intent.getComponent().getClassName()) ? pushService : type;
            }
            if (null == type) {
                continue;
            }
            ServiceController<? extends Service> service = app.services.get(type.getName());
            if (null == service) {
                // Created with the first intent that started it. Later starts reach the existing
                // instance through withIntent.
                service = Robolectric.buildService(type, intent).create();
                app.services.put(type.getName(), service);
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                app.running.add(info);
                shadowOf((ActivityManager) app.getSystemService(ACTIVITY_SERVICE)).setServices(app.running);
            }
            // Flags 0; the start id is the running count.
            service.withIntent(intent).startCommand(0, ++app.startId);
        }
    }

    /** What the app logged under its tag (LogUtil), oldest first. */
    public static List<String> appLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("aiMovie")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        statsServer.stop();
        try {
            // If either reset throws, finally still stops the push server before the exception is
            // rethrown.
            PushTestSupport.reset();
            SdkState.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            pushServer.stop();
        }
    }
}
