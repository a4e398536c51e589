package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.statssdk.SdkState;
import com.iflytek.statssdk.config.LogConfigurationImpl;
import com.iflytek.statssdk.control.LogService;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

import statsserver.StatsServer;

/**
 * The app as Robolectric, its host here, runs it in every test. The host's part of a device comes first: a
 * connected Wi-Fi network, and statssdk's LogService, declared in a process of its own, started and bound
 * to whoever binds it. The stand-in stats server (stubs/statsserver) starts on loopback and its address
 * reaches the SDK through the SDK's own setting. Then UIAplication starts as on a device. After the test the
 * server stops and the SDK's process state ends.
 */
public class TestUIAplication extends UIAplication implements TestLifecycleApplication {

    public static StatsServer statsServer;

    @Override
    public void onCreate() {
        try {
            statsServer = new StatsServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        LogConfigurationImpl config = new LogConfigurationImpl();
        config.setServerUrl(statsServer.getUrl());
        config.setTestServerUrl(statsServer.getUrl().replace("/do", "/test/do"));
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LogService logService = Robolectric.setupService(LogService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, LogService.class), logService.onBind(null));
        super.onCreate();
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
            SdkState.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
