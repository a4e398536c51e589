/*
 * Calls MainActivity's JavaScript interface objects directly from Java. It checks the user info
 * round trip with its login flag, and the cache size report before and after cleaning.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.iflytek.jsinter.JsUtil;
import com.iflytek.jsinter.UserInfoCache;
import com.iflytek.nationaimovie.R;
import com.iflytek.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class JsInterfacesTest {

    private ShadowWebView webView;

    /**
     * Each test gets a fresh activity and the WebView shadow that holds its registered interfaces.
     */
    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.main_webview));
    }

    /** The page saves, reads and clears the signed-in user. */
    @Test
    public void userInfoIsSavedReadAndCleared() {
        UserInfoCache cache = (UserInfoCache) webView.getJavascriptInterface("UserInfoCache");
        cache.saveUserInfo("{\"name\":\"li\"}");
        assertEquals("{\"name\":\"li\"}", cache.getUserInfo());
        assertTrue(SystemUtils.getUserIsLogin());
        // Clearing leaves an empty string rather than null and turns the login flag off.
        cache.clearUserInfoCache();
        assertEquals("", cache.getUserInfo());
        assertFalse(SystemUtils.getUserIsLogin());
    }

    /** The page reads the cache size and cleans the cache. */
    @Test
    public void cacheSizeIsReportedAndCleaned() throws IOException {
        JsUtil jsUtil = (JsUtil) webView.getJavascriptInterface("JsUtil");
        File cacheDir = UIAplication.mAppContext.getCacheDir();
        File sub = new File(cacheDir, "pages");
        sub.mkdirs();
        write(new File(cacheDir, "a.tmp"), 1024);
        write(new File(sub, "b.tmp"), 512);
        write(new File(UIAplication.mAppContext.getExternalCacheDir(), "c.tmp"), 2048);
        // 1024 plus 512 bytes in the internal cache, nested directory included, plus 2048 in the
        // external cache make 3584 bytes, shown as 3.50KB.
        assertEquals("3.50KB", jsUtil.getAppCacheValue());

        jsUtil.cleanWebViewCache();
        assertEquals(0, cacheDir.listFiles().length);
        assertTrue(cacheDir.exists());
        // Only the external 2048-byte file remains, so the report is 2048/1024 = 2.00KB.
        assertEquals("2.00KB", jsUtil.getAppCacheValue());
    }

    /**
     * try-with-resources closes the stream even if the write fails; the file holds size zero
     * bytes.
     */
    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
