package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.iflytek.nationaimovie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's start under Robolectric, its host here: UIAplication, then the launcher MainActivity,
 * printing what the screen shows. Run it with the command in README.md; `mvn test` leaves it out.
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
        Intent service;
        while ((service = shadowOf(activity).getNextStartedService()) != null) {
            System.out.println("started service: " + service.getComponent().getClassName());
        }
    }
}
