/*
 * Checks the app's helpers under Robolectric. It covers SystemUtils' network check and its toast,
 * and ConnectionChangeReceiver's flag after a connectivity broadcast. It covers ChannelCache
 * reading a channel from a zip entry in the file that sourceDir names, the notification from
 * PushService.start, and the date, number, clipboard and process helpers. Each test sets its
 * inputs through shadows or temporary files, then reads the results back from the system services'
 * shadows.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.iflytek.utils.ChannelCache;
import com.iflytek.utils.ConnectionChangeReceiver;
import com.iflytek.utils.PushService;
import com.iflytek.utils.SystemUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    /**
     * Each test gets a fresh directory, deleted afterwards, so the fake APKs of one test never
     * leak into another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Offline shows the network toast; a connectivity broadcast brings the state back. */
    @Test
    public void offlineShowsToastAndBroadcastRefreshesState() {
        Application app = RuntimeEnvironment.getApplication();
        // Both Wi-Fi and mobile are disconnected, so getIsNetwork must report false and show the
        // network_error toast.
        setNetwork(app, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertFalse(SystemUtils.getIsNetwork(app));
        assertEquals(app.getString(com.iflytek.nationaimovie.R.string.network_error), ShadowToast.getTextOfLatestToast());

        // Only the mobile network comes up; the receiver has to notice it from the broadcast, not
        // from a direct call.
        setNetwork(app, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is run until idle before the
        // receiver's static flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConnectionChangeReceiver.getIsNeting());
    }

    /** A device without a mobile radio, its Wi-Fi off: the check says offline instead of failing. */
    @Test
    public void networkCheckWithoutMobileRadio() {
        Application app = RuntimeEnvironment.getApplication();
        setNetwork(app, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // Removing the mobile entry makes getNetworkInfo(TYPE_MOBILE) return null, so the check
        // has to cope with a missing network type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(SystemUtils.getIsNetwork(app));
    }

    /**
     * Installs a NetworkInfo for both Wi-Fi and mobile, each marked available, with subtype 0 and
     * no detailed state, in the given states.
     */
    private static void setNetwork(Context context, NetworkInfo.State wifi, NetworkInfo.State mobile) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
    }

    /** The channel comes from the APK's META-INF/channel_ entry, with the default when there is none. */
    @Test
    public void channelIsReadFromApkOrDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry name holds both parts, "1001" as the code and "store" as the name, as the
            // asserts below show.
            zip.putNextEntry(new ZipEntry("META-INF/channel_1001_store"));
            zip.closeEntry();
        }
        // The temporary zip is set as the app's APK path, so parseFile reads it in place of a real
        // package.
        app.getApplicationInfo().sourceDir = apk.getPath();
        ChannelCache cache = ChannelCache.init(app);
        // init alone is not enough; values are read only when parseFile runs.
        cache.parseFile(app);
        assertEquals("1001", cache.getChannelCode());
        assertEquals("store", cache.getChannelName());

        // The same cache object is parsed again, so the defaults must replace the values read
        // before, not just fill empty ones.
        app.getApplicationInfo().sourceDir = new File(folder.getRoot(), "missing.apk").getPath();
        cache.parseFile(app);
        assertEquals("iflytek", cache.getChannelCode());
        assertEquals("aimovie", cache.getChannelName());

        // an entry with a code and no name part keeps the code and takes the default name
        File noName = folder.newFile("noname.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(noName))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel_1002"));
            zip.closeEntry();
        }
        app.getApplicationInfo().sourceDir = noName.getPath();
        cache.parseFile(app);
        assertEquals("1002", cache.getChannelCode());
        assertEquals("aimovie", cache.getChannelName());
    }

    /** PushService.start posts a notification whose tap opens MainActivity. */
    @Test
    public void pushNotificationOpensMainActivity() {
        PushService service = Robolectric.buildService(PushService.class).create().get();
        // Both the notification's title and its text are passed; only the title is checked below.
        service.start("新片上映", "今晚八点");
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken, which relies on this service having posted
        // nothing else.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新片上映", shadowOf(notification).getContentTitle());
        // The shadow keeps the Intent that the PendingIntent was built from, so its target
        // component can be checked without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** The helpers' rules: date order, parsing without exceptions, clipboard, the process check. */
    @Test
    public void systemUtilsRules() throws Exception {
        // Results are exactly 1, 0 or -1, not just the sign of a difference.
        assertEquals(1, SystemUtils.compareTwoDate("2020-03-02", "2020-03-01"));
        assertEquals(0, SystemUtils.compareTwoDate("2020-03-01", "2020-03-01"));
        // 2020-02-29 exists in that leap year, so this case tests ordering, not a parse failure.
        assertEquals(-1, SystemUtils.compareTwoDate("2020-02-29", "2020-03-01"));
        try {
            SystemUtils.compareTwoDate("yesterday", "2020-03-01");
            // AssertionError is an Error, so the catch of Exception below does not swallow it, and
            // the test fails if no exception is thrown.
            throw new AssertionError("a bad date is refused");
        } catch (Exception expected) {
            assertEquals("日期格式异常", expected.getMessage());
        }
        assertEquals(12, SystemUtils.parseIntNoException("12"));
        // A partly numeric string gives 0, not its leading digits.
        assertEquals(0, SystemUtils.parseIntNoException("12a"));
        assertEquals(0f, SystemUtils.parseFloatNoException(null), 0f);

        Application app = RuntimeEnvironment.getApplication();
        SystemUtils.setCopyTxt(app, "CODE-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The app's own package counts as alive while the test runs in its process.
        assertTrue(SystemUtils.isAPPALive(app, app.getPackageName()));
    }
}
