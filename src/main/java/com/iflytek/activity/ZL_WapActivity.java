/*
 * Shows, in a WebView with JavaScript on, the page whose URL the starting intent carries.
 */
package com.iflytek.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.iflytek.nationaimovie.R;

/**
 * 手机号页面（wap）
 */
public class ZL_WapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wap);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The caller must put the URL in the "phoneurl" extra; nothing else in the intent is read.
        webView.loadUrl(getIntent().getStringExtra("phoneurl"));
    }
}
