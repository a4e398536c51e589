/*
 * Prints a walkthrough of one launch instead of asserting. It reduces the loaded asset page to
 * plain text and lists the JavaScript interfaces, any toast and the started services. It then
 * waits until push has logged in and tagged, idles statssdk, and dumps the app log and what
 * TestUIAplication's push and stats servers recorded.
 */
package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.iflytek.nationaimovie.R;
import com.iflytek.pushclient.PushManager;
import com.iflytek.pushclient.PushTestSupport;
import com.iflytek.statssdk.Logger;
import com.iflytek.statssdk.SdkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import pushserver.PushServer;
import statsserver.StatsServer;

/**
 * The app's start under Robolectric, its host here: UIAplication, then the launcher MainActivity,
 * printing what the screen shows, then what statssdk and push did against their stand-in servers. Run it with the command in README.md; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.main_webview));
        String url = webView.getLastLoadedUrl();
        System.out.println("== " + activity.getString(R.string.app_name) + " (" + RuntimeEnvironment.getApplication().getClass().getName() + ")");
        System.out.println("screen: " + activity.getClass().getName() + ", WebView at " + url);
        try (InputStream page = activity.getAssets().open(url.replace("file:///android_asset/", ""));
             Scanner scanner = new Scanner(page, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes next() return the whole file. Then the head is dropped, each
            // input becomes [placeholder ____], other tags turn into spaces and whitespace runs
            // collapse; e.g. <input placeholder="Phone"> prints [Phone ____].
            String text = scanner.next().replaceAll("(?s)<head>.*</head>", "")
                    .replaceAll("<input[^>]*placeholder=\"([^\"]*)\"[^>]*>", "[$1 ____]")
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            System.out.println("page shows: " + text);
        }
        for (String name : new String[] {"JsUtil", "UserInfoCache", "PhoneUtil"}) {
            System.out.println("JavaScript interface " + name + ": " + webView.getJavascriptInterface(name).getClass().getName());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The method extra, such as method_bind, tells the two PushService starts apart.
        for (Intent service : shadowOf(activity).getAllStartedServices()) {
            System.out.println("started service: " + service.getComponent().getClassName()
                    + (service.hasExtra("method") ? " (" + service.getStringExtra("method") + ")" : ""));
        }
        final PushServer push = TestUIAplication.pushServer;
        // Waits for push's asynchronous login and tagging: the first logged-in device must have
        // "model" among tags(login, "aimovie", "BASIC_PRESET").
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !push.logins().isEmpty() && push.tags(push.logins().get(0), "aimovie", "BASIC_PRESET").contains("model");
            }
        });
        SdkState.idle();
        // Prints only messages under LogUtil's tag, which include PushMessageReceiver's lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("aiMovie")) {
            System.out.println("app log: " + item.msg);
        }
        StatsServer stats = TestUIAplication.statsServer;
        // Only these four command codes are dumped, each request with its app id, channel (df),
        // version, uid and any JSON body.
        for (String cmd : new String[] {"1017", "1018", "1002", "9003"}) {
            for (StatsServer.Request request : stats.received(cmd)) {
                System.out.println("stand-in stats server " + stats.getUrl() + " got " + cmd + " from app " + request.base.appId
                        + ", channel " + request.base.df + ", version " + request.base.version + ", uid " + request.base.uid
                        + (request.json() == null ? "" : ": " + request.json()));
            }
        }
        System.out.println("statssdk uid: " + Logger.getUid());
        for (String request : push.requests()) {
            // Requests are URL-decoded for reading.
            System.out.println("stand-in push server (hdns.example, push-server.example) got " + URLDecoder.decode(request, "UTF-8"));
        }
        System.out.println("stand-in push server: logged in " + push.logins() + ", bindings " + push.bindings());
        // Ends with the push client's own view of the device id, version and enabled state.
        System.out.println("push did: " + PushManager.getDid(activity) + ", version " + PushManager.getVersion(activity)
                + ", enabled " + PushManager.isPushEnabled(activity));
    }
}
