package com.iflytek.pushclient;

import static com.iflytek.TestUIAplication.appLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.net.ConnectivityManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.protobuf.ByteString;
import com.iflytek.MainActivity;
import com.iflytek.TestUIAplication;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.database.PushDatabase;
import com.iflytek.pushclient.database.entity.CachedMessage;
import com.iflytek.pushclient.exception.PushException;
import com.iflytek.pushclient.http.HttpUtil;
import com.iflytek.pushclient.manager.ClientManager;
import com.iflytek.pushclient.manager.PushController;
import com.iflytek.pushclient.manager2.RegistrationReceiver;
import com.iflytek.pushclient.notification.BasicPushNotificationBuilder;
import com.iflytek.pushclient.packet.PushProtos.Message2;
import com.iflytek.pushclient.util.DateUtils;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.sunflower.FlowerCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import pushserver.PushServer;

/**
 * The jobs of pushclient from the app's start (UIAplication starts push with its app key) against the stand-in
 * push server; the app's PushMessageReceiver logs what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final PushServer server = TestUIAplication.pushServer;
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * The start registers the device (its did from the server), finds the server through the resolver, binds
     * the app (forced, the first time) and logs in with the did; the app hears onBind, and its basic preset tags go
     * to the server.
     */
    @Test
    public void startBindsTheApp() throws Exception {
        // start() waits for the first login and the app's onBind, so the requests below have
        // already been made.
        final String did = start();
        // Only the first request to each path is checked.
        assertRequest("/login.do", "appid=aimovie");
        assertRequest("/sip/resolver", "appid=aimovie", "nettype=wifi", "host=push-server.example");
        assertRequest("/app.do", "cmd=bind", "did=" + did, "appid=aimovie", "pkg=" + pkg, "force=1");
        assertEquals(Arrays.asList(did), server.logins());
        // Bindings are keyed by package and appId, separated by a space.
        assertEquals(did, server.bindings().get(pkg + " aimovie"));
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The quotes match "model" as a JSON key, not as part of a value.
                return server.tags(did, "aimovie", "BASIC_PRESET").contains("\"model\"");
            }
        });
    }

    /** stopWork unbinds the app at the server (its appId found from the binding); the app hears onUnBind. */
    @Test
    public void stopWorkUnbinds() throws Exception {
        String did = start();
        PushManager.stopWork(app);
        waitForLog("push unbind aimovie did " + did + " errorCode 0");
        assertFalse(server.bindings().containsKey(pkg + " aimovie"));
        // Unbinding keeps the device's connection open.
        assertTrue(server.connected().contains(did));
    }

    /** breakDown unbinds, closes the connection and stops the heartbeat alarm. */
    @Test
    public void breakDownUnbindsAndDisconnects() throws Exception {
        final String did = start();
        // Checked first, so the null at the end shows breakDown removed an alarm that existed.
        assertNotNull(heartbeatAlarm());
        PushManager.breakDown(app);
        waitForLog("push unbind aimovie did " + did + " errorCode 0");
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.connected().contains(did);
            }
        });
        assertNull(heartbeatAlarm());
    }

    /**
     * A notification push is acked and shown; its tap reaches the push service, the app (onClickNotification,
     * then the app is launched) and analytics; its dismissal reaches analytics as "Clear".
     */
    @Test
    public void notificationIsAckedShownTappedAndCleared() throws Exception {
        String did = start();
        // push returns the sync id the client must ack.
        long syncId = server.push(did, PushServer.message("n-1", "aimovie", Message2.MessageType.NOTIFICATION, "新片上映", "今晚八点").build());
        Notification notification = waitForNotification("n-1");
        assertTrue(server.acks().contains(syncId));
        assertEquals("新片上映", shadowOf(notification).getContentTitle());
        assertEquals("今晚八点", shadowOf(notification).getContentText());
        // Outside silent time the notification uses every default: sound, vibration and lights.
        assertEquals(Notification.DEFAULT_ALL, notification.defaults);

        notification.contentIntent.send();
        waitForLog("push notification clicked n-1: 新片上映 今晚八点");
        // This takes the launch off the queue, so it can be checked only once.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(analytics("actlog", "n-1", "StartApp"));
        notification.deleteIntent.send();
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return null != analytics("actlog", "n-1", "Clear");
            }
        });
    }

    /** A pass-through message reaches the app's receiver, whose PushService shows it; a tap opens MainActivity. */
    @Test
    public void passThroughMessageReachesTheApp() throws Exception {
        String did = start();
        // message() carries the text in the signature field, with an empty title and content.
        server.push(did, message("m-1", "aimovie", "明天上午十点开售"));
        waitForLog("push message m-1: 明天上午十点开售");
        // A null id finds the app's own notification, the last one posted, not the push one.
        Notification shown = waitForNotification(null);
        assertEquals("爱电影", shadowOf(shown).getContentTitle());
        assertEquals("明天上午十点开售", shadowOf(shown).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A message for another appId is acked and dropped, and a message id seen before is dropped. */
    @Test
    public void otherAppIdsAndDuplicatesAreDropped() throws Exception {
        String did = start();
        // Two messages in one sync: the one for the other appId is acked but must not reach the
        // app.
        final long first = server.push(did, message("x-1", "otherapp", "x"), message("d-1", "aimovie", "d"));
        final long again = server.push(did, message("d-1", "aimovie", "d"));
        server.push(did, message("d-2", "aimovie", "e"));
        // d-2 is logged only after the earlier pushes were handled, so the duplicate has had its
        // chance to appear.
        waitForLog("push message d-2: e");
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.acks().containsAll(Arrays.asList(first, again));
            }
        });
        List<String> messages = new ArrayList<String>();
        for (String line : appLog()) {
            if (line.startsWith("push message")) {
                messages.add(line);
            }
        }
        // d-1 appears once and x-1 never does.
        assertEquals(Arrays.asList("push message d-1: d", "push message d-2: e"), messages);
    }

    /** Tags set, appended, deleted and cleared reach the server and the app's onTags; preset tags go as JSON, by key. */
    @Test
    public void tagsReachTheServerAndTheApp() throws Exception {
        final String did = start();
        PushManager.setTags(app, "comedy,action");
        waitForLog("push tags set comedy,action errorCode 0");
        PushManager.appendTags(app, "imax");
        waitForLog("push tags append imax errorCode 0");
        PushManager.delTags(app, "action");
        waitForLog("push tags del action errorCode 0");
        assertEquals("comedy,imax", server.tags(did, "aimovie", "USER_DEFINED"));
        PushManager.delAllTags(app);
        // delAllTags reports as a set with empty tags, hence two spaces.
        waitForLog("push tags set  errorCode 0");
        assertEquals("", server.tags(did, "aimovie", "USER_DEFINED"));
        PushManager.setInstallChannel(app, "appstore");
        PushManager.setGameServer(app, "hall_3");
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Preset tags are stored as JSON, so each key and value is matched with its
                // quotes.
                String preset = server.tags(did, "aimovie", "PRESET");
                return preset.contains("\"installChannel\":\"appstore\"") && preset.contains("\"gameServer\":\"hall_3\"");
            }
        });
    }

    /** Outside today's push time a notification is held back; the window's alarm shows it. */
    @Test
    public void pushTimeHoldsNotificationsUntilTheWindow() throws Exception {
        String did = start();
        Calendar window = Calendar.getInstance();
        // The window starts two hours from now and lasts one minute; at 10:15 it runs from 12:15
        // to 12:16.
        window.add(Calendar.HOUR_OF_DAY, 2);
        String from = String.format("%02d:%02d", window.get(Calendar.HOUR_OF_DAY), window.get(Calendar.MINUTE));
        window.add(Calendar.MINUTE, 1);
        String to = String.format("%02d:%02d", window.get(Calendar.HOUR_OF_DAY), window.get(Calendar.MINUTE));
        PushManager.setPushTime(app, Arrays.asList(new PushTimeSet(DateUtils.dayOfWeek(Calendar.getInstance()), from, to)), 5);
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != pushTimeAlarm();
            }
        });
        server.push(did, PushServer.message("t-1", "aimovie", Message2.MessageType.NOTIFICATION, "预售", "开票提醒").build());
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The message is held in t_cachedmsg instead of being shown.
                return null != PushDatabase.getInstance().query("t_cachedmsg", null, "appId = ?", new String[] { "aimovie" },
                        null, null, "", CachedMessage.class);
            }
        });
        assertNull(notification("t-1"));
        // Firing the window's alarm is what shows the held message.
        shadowOf(alarms).fireAlarm(pushTimeAlarm());
        waitForNotification("t-1");
    }

    /** In silent time a notification is shown quietly, and built by the custom builder of its id. */
    @Test
    public void silentTimeAndCustomBuilderShapeTheNotification() throws Exception {
        String did = start();
        // The silent time covers the whole day, so any test time falls inside it.
        PushManager.setSlientTime(app, new SlientTimeSet("00:00", "23:59:59"));
        PushManager.setNotificationBuilder(app, 3, new MarkedBuilder());
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != ClientManager.getInstance(app).getClient("aimovie").getSlientTimeSet();
            }
        });
        // The priority 3 selects the builder registered under id 3.
        server.push(did, PushServer.message("q-1", "aimovie", Message2.MessageType.NOTIFICATION, "夜场", "零点场").setPriority(3).build());
        Notification notification = waitForNotification("q-1");
        assertEquals("[3] 夜场", shadowOf(notification).getContentTitle());
        // Quiet means no defaults and no vibration pattern.
        assertEquals(0, notification.defaults);
        assertNull(notification.vibrate);
    }

    /** The small calls answer from the registration and the config; the app's ack goes to analytics. */
    @Test
    public void smallCallsAndTheAppAck() throws Exception {
        String did = start();
        assertEquals(did, PushManager.getDid(app));
        assertEquals("1.0", PushManager.getVersion(app));
        assertTrue(PushManager.isPushEnabled(app));
        PushManager.sendAcknowledgement(app, "m-7", "MESSAGE");
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return null != analytics("acklog", "m-7", null);
            }
        });
        PushManager.cleanCaches(app);
        // After cleanCaches the did and appId read as empty strings, not null.
        assertEquals("", PushManager.getDid(app));
        assertEquals("", PushSettings.getInstance(app).getString("appId", null));
    }

    /** A device id set while connected gets a new did at startWork, and the connection logs in again with it. */
    @Test
    public void newDeviceIdLogsInAgain() throws Exception {
        String did = start();
        PushManager.setDeviceId("vdid-1");
        PushManager.startWork(app);
        // The second login must carry a new did.
        String again = start(1);
        assertNotEquals(did, again);
        server.push(again, message("v-1", "aimovie", "v"));
        waitForLog("push message v-1: v");
    }

    /** With the server down at the start, onResume registers, binds and connects once it is back; onPause reaches analytics. */
    @Test
    public void onResumeRetriesAfterANetworkError() throws Exception {
        server.setAvailable(false);
        // Two requests show the start has already tried and failed before the server comes back.
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() >= 2;
            }
        });
        server.setAvailable(true);
        PushManager.onResume(app);
        start();
        PushManager.onPause(app);
        List<String> pages = FlowerCollector.getPages();
        // Only the last two pages are checked, since earlier calls may have added others.
        assertEquals(Arrays.asList("resume:" + app.getClass().getName(), "pause:" + app.getClass().getName()),
                pages.subList(pages.size() - 2, pages.size()));
    }

    /** The heartbeat alarm sends 'S' and the 'A' answer keeps the connection, which carries the next push. */
    @Test
    public void heartbeatAlarmSendsAHeartbeat() throws Exception {
        String did = start();
        PushManager.setHeartRate(1000, 0, app);
        shadowOf(alarms).fireAlarm(heartbeatAlarm());
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.heartbeats() > 0;
            }
        });
        server.push(did, message("h-1", "aimovie", "h"));
        waitForLog("push message h-1: h");
        // A single login shows the heartbeat kept the connection instead of reconnecting.
        assertEquals(1, server.logins().size());
    }

    /**
     * The heart rate sets the heartbeat alarm's interval and the reconnect delay; when the server drops the
     * connection the app sees state 1001, and after the reconnect with the same did 1000 again.
     */
    @Test
    public void heartRateAndConnectionState() throws Exception {
        final String did = start();
        PushManager.setHeartRate(120000, 1, app);
        assertEquals(120000, PushSettings.getInstance(app).getInt("heart_rate", 0));
        // The alarm has to be due one interval from now, within 2 s.
        assertEquals(System.currentTimeMillis() + 120000, heartbeatAlarm().triggerAtTime, 2000);
        server.drop(did);
        waitForLog("push state 1001");
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> log = appLog();
                // State 1000 must be the latest log line, coming after the 1001.
                return server.logins().size() == 2 && "push state 1000".equals(log.get(log.size() - 1));
            }
        });
        // The reconnect logs in with the same did as before.
        assertEquals(did, server.logins().get(1));
    }

    /**
     * The server's relogin makes the client register a new did, bind again and log in with it; a push service
     * that starts after it holds the election socket again and answers the others.
     */
    @Test
    public void reloginRegistersAndBindsAgain() throws Exception {
        String did = start();
        server.relogin(did);
        final String again = start(1);
        assertNotEquals(did, again);
        assertEquals(again, PushManager.getDid(app));
        assertEquals(again, server.bindings().get(pkg + " aimovie"));

        // Waits for the old service's socket threads to end, so the election socket is free for
        // initPushSdk.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("LocalServerThread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        assertTrue(PushController.getInstance(app).initPushSdk());
        LocalSocket other = new LocalSocket();
        other.connect(new LocalSocketAddress("com.iflytek.pushclient.manager.PushService.singelinstance"));
        // Any byte, rather than end of stream, means the new holder answered.
        assertNotEquals(-1, other.getInputStream().read());
        other.close();
    }

    /** A request that the server answers with a status other than 200 fails for its caller. */
    @Test(expected = PushException.class)
    public void serverErrorsReachTheCaller() throws Exception {
        HttpUtil.httpGet("http://push-server.example/none.do", null);
    }

    /** Started offline with the server down, the client registers, binds and connects on the connectivity change. */
    @Test
    public void connectivityChangeConnects() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // No active network means offline at the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.setAvailable(false);
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() >= 2;
            }
        });
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        server.setAvailable(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        start();
    }

    /**
     * While another app's push service holds the election socket this one stays idle; when that one ends, this
     * one takes over, connects and binds its apps again, and a push reaches this app. An app that binds through it and
     * is then removed is unbound at the server.
     */
    @Test
    public void electionAndRemovedApp() throws Exception {
        // Taking the election socket name first makes this app's push service stay idle.
        LocalServerSocket other = new LocalServerSocket("com.iflytek.pushclient.manager.PushService.singelinstance");
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PushManager.isPushEnabled(app);
            }
        });
        // Leaves the idle service time to send any request, so the empty check below means
        // something.
        Thread.sleep(200);
        assertTrue(server.requests().isEmpty());
        other.close();
        String did = start();
        assertEquals(did, server.bindings().get(pkg + " aimovie"));
        server.push(did, message("e-1", "aimovie", "e"));
        waitForLog("push message e-1: e");

        Intent bind = new Intent(PushConstants.ACTION_METHOD);
        bind.putExtra("method", "method_bind");
        bind.putExtra("appId", "otherapp");
        bind.putExtra("pkgName", "com.other.app");
        app.sendBroadcast(bind);
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.bindings().containsKey("com.other.app otherapp")
                        && null != ClientManager.getInstance(app).findClient("com.other.app");
            }
        });
        // The system's broadcast (Robolectric's manifest receivers take no data schemes)
        new RegistrationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app")));
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.bindings().containsKey("com.other.app otherapp");
            }
        });
    }

    private String start() throws Exception {
        return start(0);
    }

    /** Waits for the index-th login and the app's onBind with its did; returns the did. */
    private String start(final int index) throws Exception {
        try {
            PushTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Both are needed: the index-th login, and the app's bind log carrying that
                    // login's did.
                    return server.logins().size() > index
                            && appLog().contains("push bind aimovie did " + server.logins().get(index) + " errorCode 0");
                }
            });
        } catch (AssertionError e) {
            // On timeout, the requests, logins and log are reported to show how far the start got.
            throw new AssertionError("no start: " + server.requests() + " " + server.logins() + " " + appLog());
        }
        return server.logins().get(index);
    }

    private static Message2 message(String msgId, String appId, String content) {
        return PushServer.message(msgId, appId, Message2.MessageType.MESSAGE, "", "").setSignature(ByteString.copyFromUtf8(content)).build();
    }

    private void assertRequest(String path, String... params) {
        for (String request : server.requests()) {
            if (request.startsWith(path + "?")) {
                for (String param : params) {
                    // Wrapping the query in & makes each param match a whole pair: "appid=aimovie"
                    // never matches "xappid=aimovie" or "appid=aimovie2".
                    assertTrue(request + " has " + param, ("&" + request.substring(path.length() + 1) + "&").contains("&" + param + "&"));
                }
                return;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private void waitForLog(final String line) throws Exception {
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return appLog().contains(line);
            }
        });
    }

    /** The push notification of the message, or with a null id the app's own one. */
    private Notification notification(String msgId) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != msgId) {
            // Push notifications are posted under the push tag, with the message id's hashCode as
            // the id.
            return shadowOf(manager).getNotification(PushConstants.NOTIFICATION_TAG, msgId.hashCode());
        }
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private Notification waitForNotification(final String msgId) throws Exception {
        PushTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != notification(msgId);
            }
        });
        return notification(msgId);
    }

    /** The analytics event of the type and message (and action), kept or sent. */
    private static JSONObject analytics(String logType, String msgId, String actType) {
        List<JSONObject> events = FlowerCollector.getStoredLogs();
        // Kept and sent events are searched together, so an event counts whether or not it has
        // been sent yet.
        events.addAll(FlowerCollector.getSentLogs());
        for (JSONObject event : events) {
            if (logType.equals(event.optString("logType")) && msgId.equals(event.optString("mid"))
                    && (null == actType || actType.equals(event.optString("actType")))) {
                return event;
            }
        }
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm heartbeatAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The heartbeat alarm is taken to be the first alarm that starts a service.
            if (shadowOf(alarm.operation).isServiceIntent()) {
                return alarm;
            }
        }
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm pushTimeAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The push time alarm is recognized by its method extra.
            if ("method_pushtime_alarm".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("method"))) {
                return alarm;
            }
        }
        return null;
    }

    /** A custom builder, kept serialized by its id. */
    public static class MarkedBuilder extends BasicPushNotificationBuilder {
        @Override
        public Notification construct(Context context, String title, String content) {
            return super.construct(context, "[3] " + title, content);
        }
    }
}
