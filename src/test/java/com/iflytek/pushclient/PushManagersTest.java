package com.iflytek.pushclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.data.PushMessage;
import com.iflytek.pushclient.internal.device.ErrorCallback;
import com.iflytek.pushclient.internal.device.PushCallback;
import com.iflytek.pushclient.manager.ClientManager;
import com.iflytek.pushclient.manager.TagRequest;
import com.iflytek.pushclient.manager.TokenManager;
import com.iflytek.pushclient.manager2.PushService;
import com.iflytek.pushclient.manager2.PushServiceReceiver;
import com.iflytek.pushclient.notification.BasicPushNotificationBuilder;
import com.iflytek.pushclient.notification.NotificationBuilderManager;
import com.iflytek.pushclient.util.DateUtils;
import com.iflytek.pushclient.util.PushSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushManagersTest {

    private Application app;
    private PushTestSupport.Http http;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        PushTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        http = new PushTestSupport.Http();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /** Settings written come back; the async string is found again through the fallback read. */
    @Test
    public void settingsRoundTrips() {
        PushSettings settings = PushSettings.getInstance(app);
        settings.setString("k", "v");
        settings.setInt("n", 7);
        settings.setLong("t", 1700000000000L);
        settings.setStringAsync("recent", "{\"m1\":1}");
        PushSettings again = PushSettings.getInstance();
        assertEquals("v", again.getString2("k", null));
        assertEquals("d", again.getString2("missing", "d"));
        assertEquals(7, again.getInt("n", 0));
        assertEquals(1700000000000L, again.getLong("t", 0L));
        assertEquals("{\"m1\":1}", again.readStringWithFallback("recent"));
    }

    /**
     * The did is registered once and kept in the settings; a binding is kept and found by package
     * and appId, keeps its push-time and silent-time settings when bound again (the push-time alarm
     * set on the date of tomorrow's window), reports server and network errors, and an unbind
     * without appId finds it by package.
     */
    @Test
    public void registrationAndBindingState() throws Exception {
        String pkg = app.getPackageName();
        http.answer("/login.do", 200, "{\"errorCode\":0,\"did\":\"d100\",\"sid\":\"s1\"}");
        TokenManager tokens = new TokenManager(app, http.url("/login.do"));
        TokenManager.TokenListener tokenListener = new TokenManager.TokenListener() {
            public void onRegistered(String did, String sid) {
                events.add("registered " + did + " " + sid);
            }

            public void onTokenError() {
                events.add("token error");
            }
        };
        tokens.requestToken("app1", tokenListener);
        tokens.requestToken("app1", tokenListener);
        assertEquals("registered d100 s1", events.poll());
        assertEquals("registered d100 s1", events.poll());
        assertEquals(1, http.requests.size());
        assertParams(http.last("/login.do"), "appid=app1");
        assertEquals("d100", new TokenManager(app, null).getDid());

        ClientManager clients = ClientManager.getInstance(app);
        clients.setUrl(http.url("/app.do"));
        http.answer("/app.do", 200, "{\"errorCode\":0}");
        clients.bindAsync(pkg, "app1", "d100", bindCallback(), true);
        assertEquals("bound " + pkg + " app1 d100", events.poll(5, TimeUnit.SECONDS));
        assertParams(http.last("/app.do"), "cmd=bind", "did=d100", "appid=app1", "pkg=" + pkg, "force=1");
        assertEquals(pkg, clients.getPackageName("app1"));
        assertEquals("app1", clients.findClient(pkg).getAppid());
        assertTrue(clients.isBound(pkg, "app1"));
        assertFalse(clients.isBound(pkg, "app2"));

        int tomorrow = (DateUtils.dayOfWeek(Calendar.getInstance()) + 1) % 7;
        clients.setPushTime(pkg, "app1", "[{\"day\":" + tomorrow + ",\"startTime\":\"08:00\",\"endTime\":\"09:00\"}]", 3);
        clients.setSilentTime(pkg, "app1", new SlientTimeSet("00:00", "06:00").toJson().toString());
        Calendar alarm = Calendar.getInstance();
        alarm.add(Calendar.DATE, 1);
        alarm.set(Calendar.HOUR_OF_DAY, 8);
        alarm.set(Calendar.MINUTE, 0);
        alarm.set(Calendar.SECOND, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(alarm.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime, 1000);

        clients.bindAsync(pkg, "app1", "d100", bindCallback(), false);
        assertEquals("bound " + pkg + " app1 d100", events.poll(5, TimeUnit.SECONDS));
        assertEquals(3, clients.getClient("app1").getMsgCacheNum());
        assertEquals("06:00", clients.getClient("app1").getSlientTimeSet().getEndTime());

        http.answer("/app.do", 200, "{\"errorCode\":7}");
        clients.bindAsync("other.pkg", "app2", "d100", bindCallback(), false);
        assertEquals("failed 7 other.pkg app2", events.poll(5, TimeUnit.SECONDS));
        http.answer("/app.do", 500, "");
        clients.bindAsync("other.pkg", "app2", "d100", bindCallback(), false);
        assertEquals("failed " + PushConstants.NETWORK_ERROR + " other.pkg app2", events.poll(5, TimeUnit.SECONDS));
        assertNull(clients.getClient("app2"));

        http.answer("/app.do", 200, "{\"errorCode\":0}");
        clients.unbind(pkg, null, "d100", new ErrorCallback() {
            public void onNotify(String name, String message) {
                events.add("unbound " + name + " " + message);
            }
        });
        assertEquals("unbound " + pkg + " app1", events.poll(5, TimeUnit.SECONDS));
        assertParams(http.last("/app.do"), "cmd=unbind", "appid=app1", "did=d100");
        assertNull(clients.getClient("app1"));
    }

    /** A SHOW intent becomes a notification from the builder of its id, quiet in silent time, whose tap and dismissal go to the push service. */
    @Test
    public void notificationIsBuiltFromShowIntent() {
        NotificationBuilderManager.setNotificationBuilder(app, 2, new MarkedBuilder());
        PushMessage message = new PushMessage("m7", "app1", "NOTIFICATION", "新片上映", "今晚八点", null, "StartApp",
                0, 600, "s1", 2, null, null, 1L);
        new PushServiceReceiver().onReceive(app, show(message, true));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("[2] 新片上映", shadowOf(notification).getContentTitle());
        assertEquals("今晚八点", shadowOf(notification).getContentText());
        assertEquals(0, notification.defaults);
        assertNull(notification.vibrate);
        checkServiceIntent(shadowOf(notification.contentIntent).getSavedIntent(), PushConstants.ACTION_NOTIFICATION_CLICK);
        checkServiceIntent(shadowOf(notification.deleteIntent).getSavedIntent(), PushConstants.ACTION_NOTIFICATION_DELETE);

        message.setMsgId("m8");
        message.setNotificationBuilderId(5);
        new PushServiceReceiver().onReceive(app, show(message, false));
        Notification plain = shadowOf(manager).getNotification(PushConstants.NOTIFICATION_TAG, "m8".hashCode());
        assertEquals("新片上映", shadowOf(plain).getContentTitle());
        assertEquals(Notification.DEFAULT_ALL, plain.defaults);
    }

    /** Tags pass only in TAG_REGEX's form; a tag request reaches the tag server and answers its callback. */
    @Test
    public void tagsAreCheckedAndSent() throws Exception {
        PushManager.APPID = "app1";
        shadowOf(app).clearBroadcastIntents();
        PushManager.setTags(app, "电影,movie_1");
        for (String bad : new String[] { "", "a b", "a,,b", "a,", "x123456789x123456789x123456789x1234567890" }) {
            PushManager.setTags(app, bad);
            PushManager.appendTags(app, bad);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("电影,movie_1", sent.get(0).getStringExtra("tags_content"));
        assertEquals("USER_DEFINED", sent.get(0).getStringExtra("tags_type"));

        http.answer("/tags.do", 200, "{\"errorCode\":0}");
        new TagRequest(app, http.url("/tags.do")).requestTagsAsync("p", "app1", "d1", 3, "x,y",
                TagRequest.TagType.USER_DEFINED, new TagRequest.TagCallback() {
                    public void onTagResponse(String pkgName, String appId, int operation, String tags,
                            TagRequest.TagType tagType, int errorCode) {
                        events.add(operation + " " + tags + " " + tagType + " " + errorCode);
                    }
                });
        assertEquals("3 x,y USER_DEFINED 0", events.poll(5, TimeUnit.SECONDS));
        assertParams(http.last("/tags.do"), "cmd=3", "type=USER_DEFINED", "tags=x,y", "did=d1", "appid=app1", "pkg=p");
        PushManager.APPID = "";
    }

    private Intent show(PushMessage message, boolean silent) {
        Intent show = new Intent(PushConstants.ACTION_NOTIFICATION_SHOW);
        show.putExtra("message", message.toJson());
        show.putExtra("pkgName", app.getPackageName());
        show.putExtra("className", PushService.class.getName());
        show.putExtra("isSlientMsg", silent);
        return show;
    }

    private void checkServiceIntent(Intent intent, String action) {
        assertEquals(action, intent.getAction());
        assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
        assertEquals("m7", intent.getStringExtra("msgId"));
        assertEquals("app1", intent.getStringExtra("appId"));
        assertEquals("m7", PushMessage.parser(intent.getStringExtra("message")).getMsgId());
    }

    private PushCallback bindCallback() {
        return new PushCallback() {
            public void onPushResult(int error, String info, String pkgName, String appId, boolean force) {
                events.add("failed " + error + " " + pkgName + " " + appId);
            }

            public void onBindSuccess(String pkgName, String appId, String did) {
                events.add("bound " + pkgName + " " + appId + " " + did);
            }
        };
    }

    private static void assertParams(String request, String... params) {
        assertNotNull(request);
        String query = "&" + request.substring(request.indexOf('?') + 1) + "&";
        for (String param : params) {
            assertTrue(request + " has " + param, query.contains("&" + param + "&"));
        }
    }

    /** A custom builder, kept serialized by its id. */
    public static class MarkedBuilder extends BasicPushNotificationBuilder {
        @Override
        public Notification construct(Context context, String title, String content) {
            return super.construct(context, "[2] " + title, content);
        }
    }
}
