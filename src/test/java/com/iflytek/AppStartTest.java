/*
 * Robolectric tests of the app's launch. They check the launcher WebView page and its JavaScript
 * interfaces, the services started on launch including the push bind intent, the phone link into
 * ZL_WapActivity, and that WXEntryActivity comes up. Each test builds its own activity through
 * Robolectric's lifecycle setup.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.iflytek.activity.ZL_WapActivity;
import com.iflytek.jsinter.PhoneUtil;
import com.iflytek.location.GDLocationService;
import com.iflytek.nationaimovie.R;
import com.iflytek.nationaimovie.wxapi.WXEntryActivity;
import com.iflytek.pushclient.manager2.PushService;
import com.iflytek.statssdk.control.LogService;
import com.iflytek.utils.GpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The app starts, shows the start page with its three interfaces, binds statssdk's LogService, starts push
     * with the app key of its meta-data (the bind goes to the push service) and starts the location services.
     */
    @Test
    public void startShowsStartPageWithInterfacesAndStartsLocation() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UIAplication);
        // The application must also publish itself through the static mAppContext field, which
        // other tests read.
        assertEquals(app, UIAplication.mAppContext);

        // Drives the activity through creation, start and resume so the services started on launch
        // are recorded.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.main_webview));
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface("JsUtil"));
        assertNotNull(webView.getJavascriptInterface("UserInfoCache"));
        assertNotNull(webView.getJavascriptInterface("PhoneUtil"));
        List<String> started = new ArrayList<String>();
        Intent bind = null;
        // Started services come back in the order they were started.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started.add(intent.getComponent().getClassName());
            // Keeps the last intent whose method extra is method_bind; the asserts below throw
            // NullPointerException if none was started.
            bind = "method_bind".equals(intent.getStringExtra("method")) ? intent : bind;
        }
        // PushService appears twice, once before and once after the two location services.
        assertEquals(Arrays.asList(LogService.class.getName(), PushService.class.getName(), GDLocationService.class.getName(),
                GpsService.class.getName(), PushService.class.getName()), started);
        assertEquals("aimovie", bind.getStringExtra("appId"));
        assertEquals(app.getPackageName(), bind.getStringExtra("pkgName"));
    }

    /** The page's phone link opens ZL_WapActivity, which loads the given address. */
    @Test
    public void phonePageOpensWapActivityWithUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView mainWebView = shadowOf((WebView) main.findViewById(R.id.main_webview));
        ((PhoneUtil) mainWebView.getJavascriptInterface("PhoneUtil")).sendPhoneNum("http://localhost/phone");

        // Pops the intent queued by sendPhoneNum and reuses it to build ZL_WapActivity, so that
        // activity receives exactly what the link sent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ZL_WapActivity.class.getName(), started.getComponent().getClassName());
        ZL_WapActivity wap = Robolectric.buildActivity(ZL_WapActivity.class, started).setup().get();
        // ZL_WapActivity's own WebView has the id webView, not main_webview.
        assertEquals("http://localhost/phone", shadowOf((WebView) wap.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The WeChat callback screen starts. */
    @Test
    public void weChatCallbackScreenStarts() {
        // Passes as long as the activity's lifecycle setup throws nothing.
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class).setup().get());
    }
}
