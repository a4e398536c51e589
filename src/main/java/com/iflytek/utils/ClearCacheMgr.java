/*
 * Deletes the app's cache files, the WebView data directory and the WebView database files, then
 * clears WebView cookies, all through the application context held in UIAplication.mAppContext.
 * cleanCache is the only public method and runs the three private steps in that order. File
 * deletion goes through FileUtil.deleteFilesInDir.
 */
package com.iflytek.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.iflytek.UIAplication;

import java.io.File;

/**
 * 清除缓存管理类
 *
 */
public class ClearCacheMgr {
	/**
	 * 清除缓存及WebView Cookie
	 * 
	 */
	public void cleanCache() {
		cleanMyWebviewCache();
		cleanWebviewCache();
		cleanWebviewCookie();
	}
	/**
	 * 清除应用缓存目录
	 */
	private void cleanMyWebviewCache() {
		String appCachePath =UIAplication.mAppContext.getApplicationContext().getCacheDir().getAbsolutePath();
		File file = new File(appCachePath);
		FileUtil.deleteFilesInDir(file);
	}
	/**
	 * 清除WebView缓存
	 * 
	 */
	private void cleanWebviewCache() {
		// getDir creates the directory, named app_webview, when it is missing, so the exists check
		// passes unless that creation failed.
		File appCacheDir = UIAplication.mAppContext.getDir("webview", Context.MODE_PRIVATE);
		if (appCacheDir != null && appCacheDir.exists()) {
			FileUtil.deleteFilesInDir(appCacheDir);
		}
		File cacheDir = UIAplication.mAppContext.getCacheDir();
		if (cacheDir != null && cacheDir.exists()) {
			FileUtil.deleteFilesInDir(cacheDir);
		}
		// deleteDatabase returns false when the file is absent, so each name can be tried whether
		// or not it exists. The -shm, -wal and -journal names are the SQLite side files of the
		// main database.
		UIAplication.mAppContext.deleteDatabase("webview.db");
		UIAplication.mAppContext.deleteDatabase("webview.db-shm");
		UIAplication.mAppContext.deleteDatabase("webview.db-wal");
		UIAplication.mAppContext.deleteDatabase("webview.db-journal");
		UIAplication.mAppContext.deleteDatabase("webviewCache.db");
		UIAplication.mAppContext.deleteDatabase("webviewCache.db-shm");
		UIAplication.mAppContext.deleteDatabase("webviewCache.db-wal");
		UIAplication.mAppContext.deleteDatabase("webviewCache.db-journal");
		UIAplication.mAppContext.deleteDatabase("webviewCookiesChromium.db");
		UIAplication.mAppContext.deleteDatabase("webviewCookiesChromiumPrivate.db");
	}
	/**
	 * 清除WebView Cookie
	 * 
	 */
	private void cleanWebviewCookie() {
		// Cookie removal runs on a separate thread, so cleanCache returns before cookies are gone.
		// That thread has no Looper, which removeAllCookies with a callback refuses with an
		// IllegalStateException; the blocking removeAllCookie then does the removal.
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				CookieManager cm = CookieManager.getInstance();
				try {
					// removeAllCookies exists only from API 21. On older systems the call throws
					// NoSuchMethodError, and the catch below then uses the older removeAllCookie.
					// The empty callback ignores the result.
					cm.removeAllCookies(new ValueCallback<Boolean>() {
						@Override
						public void onReceiveValue(Boolean value) {
							
						}
					});
				} catch (NoSuchMethodError | IllegalStateException e) {
					try {
						cm.removeAllCookie();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		}).start();
		
	}
}
