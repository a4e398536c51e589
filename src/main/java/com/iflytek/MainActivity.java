/*
 * Hosts the app's home page in a WebView with JavaScript on, and gives the page's script three
 * Java objects named JsUtil, UserInfoCache and PhoneUtil. It then checks the network and starts
 * two location services.
 */
package com.iflytek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.iflytek.jsinter.JsUtil;
import com.iflytek.jsinter.PhoneUtil;
import com.iflytek.jsinter.UserInfoCache;
import com.iflytek.location.GDLocationService;
import com.iflytek.nationaimovie.R;
import com.iflytek.utils.GpsService;
import com.iflytek.utils.SystemUtils;

public class MainActivity extends Activity {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = (WebView) findViewById(R.id.main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The objects are added before loadUrl because they only reach script on the next page
        // load, so the first page would miss them otherwise.
        webView.addJavascriptInterface(new JsUtil(), "JsUtil");
        webView.addJavascriptInterface(new UserInfoCache(), "UserInfoCache");
        webView.addJavascriptInterface(new PhoneUtil(this), "PhoneUtil");
        webView.loadUrl(getString(R.string.home_url));
        SystemUtils.getIsNetwork(this);
        startService(new Intent(this, GDLocationService.class));
        startService(new Intent(this, GpsService.class));
    }
}
