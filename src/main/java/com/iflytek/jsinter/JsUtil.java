/*
 * Exposes two WebView JavaScript bridge calls for app cache: one clears cache through
 * ClearCacheMgr, the other sums the sizes of three app folders and returns the total as formatted
 * text.
 */
package com.iflytek.jsinter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.iflytek.UIAplication;
import com.iflytek.utils.ClearCacheMgr;
import com.iflytek.utils.DataCleanManager;
import com.iflytek.utils.LogUtil;

import java.io.File;

public class JsUtil {

    /** 清理浏览器缓存 */
    @JavascriptInterface
    public void cleanWebViewCache() {
        LogUtil.getInstance().i("清楚浏览器缓存");
        ClearCacheMgr clearCacheMgrCache = new ClearCacheMgr();
        clearCacheMgrCache.cleanCache();
    }


    /** 获取app 缓存大小 */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public String getAppCacheValue() {
        String cacheValue = "";
        try {
            // The sizes come from the internal cache dir, the external cache dir and the private
            // webview dir; getDir also creates that dir if it is absent. Example: sizes 1000, 0
            // and 500 sum to 1500, which getFormatSize turns into text.
            long internalCache = DataCleanManager.getFolderSize(UIAplication.mAppContext.getCacheDir().getAbsoluteFile());
            // No external cache dir while external storage is not mounted.
            File externalCacheDir = UIAplication.mAppContext.getExternalCacheDir();
            long enternalCache = externalCacheDir == null ? 0 : DataCleanManager.getFolderSize(externalCacheDir.getAbsoluteFile());
            long appWebview = DataCleanManager.getFolderSize(UIAplication.mAppContext.getDir("webview",
                    Context.MODE_PRIVATE));
            LogUtil.getInstance().i("internalCache="+internalCache+"enternalCache="+enternalCache+"appWebview="+appWebview);
            long cacheSize = internalCache +enternalCache +appWebview;
            cacheValue = DataCleanManager.getFormatSize(cacheSize);
            LogUtil.getInstance().i("js接口getAppCacheValue获取app的缓存大小为="+cacheValue);
        } catch (Exception e) {
        }
        // Any exception, such as a null mAppContext, skips the formatting, and cacheValue is
        // returned at its initial value.
        return cacheValue;
    }


}
