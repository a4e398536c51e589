package com.iflytek.statssdk;

import static com.iflytek.TestUIAplication.appLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.iflytek.TestUIAplication;
import com.iflytek.nationaimovie.R;
import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.config.LogConfigurationImpl;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.env.RequestHelper;
import com.iflytek.statssdk.env.UrlConfig;
import com.iflytek.statssdk.storage.importance.StorageFactory;
import com.iflytek.statssdk.time.DateUtils;
import com.iflytek.statssdk.upload.OnRequestEndListener;
import com.iflytek.statssdk.upload.UploadResult;
import com.iflytek.statssdk.upload.UploadTimeHelper;
import com.iflytek.utils.ChannelCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import statsserver.StatsServer;

/** statssdk's jobs, each from the app's start (UIAplication, then Logger) against the stand-in stats server. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobsTest {

    private Application app;
    private StatsServer server;

    @Before
    public void appStarted() {
        app = RuntimeEnvironment.getApplication();
        server = TestUIAplication.statsServer;
    }

    /** The debug switch sends the requests to the test server. */
    @Test
    public void debugSwitchPicksTestServer() throws Exception {
        // Lets the start-up requests go before the switch, so 1017 still goes to /do and only the
        // later 1018 to /test/do.
        SdkState.idle();
        Logger.setDebugable(true);
        Logger.onActiveEvent();
        SdkState.idle();
        assertEquals("/do", server.received("1017").get(0).path);
        assertEquals("/test/do", server.received("1018").get(0).path);
    }

    /** Init runs through and the app is told, by a receiver that takes the app's own broadcasts only. */
    @Test
    public void initCompletesAndAppIsTold() throws Exception {
        // Init runs on the SDK's handler threads, which run only when idled, so the app has heard
        // nothing yet.
        assertFalse(appLog().contains("stats ready"));
        SdkState.idle();
        assertTrue(appLog().contains("stats ready"));
        int flags = 0;
        // ORs the flags of every registration of the SDK's receiver. The assertion needs
        // RECEIVER_NOT_EXPORTED among them.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            flags |= wrapper.getBroadcastReceiver().getClass().getName().endsWith("LoggerBroadcastReceiver") ? wrapper.flags : 0;
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    /** An event as a map, a JSON object and a JSON list is stored, then uploaded on request with its fields. */
    @Test
    public void eventIsStoredAndUploadedOnRequest() throws Exception {
        SdkState.idle();
        Logger.onEvent("oplog", "play", Collections.singletonMap("movie", "m1"));
        Logger.onEvent("oplog", "oplog", "share", new JSONObject().put("to", "wechat"));
        Logger.onEventList("oplog", "oplog", "[{\"seat\":\"3-4\"},{\"seat\":\"3-5\"}]");
        SdkState.idle();
        // Stored only: nothing goes up before the request.
        assertTrue(server.received("1002").isEmpty());

        Logger.upload("oplog");
        SdkState.idle();
        JSONArray logs = new JSONObject(server.received("1002").get(0).json()).getJSONArray("oplog");
        // 4 = the map event, the JSON object event and the list's two elements.
        assertEquals(4, logs.length());
        for (String field : new String[] {"\"opcode\":\"play\"", "\"movie\":\"m1\"", "\"to\":\"wechat\"", "\"seat\":\"3-5\"", "\"df\":\"" + ChannelCache.init(app).getChannelName() + "\""}) {
            assertTrue(field, logs.toString().contains(field));
        }
        // Uploaded logs leave storage 2, where failedUploadKeepsItsLogs finds a kept oplog event.
        assertEquals(0, StorageFactory.getStorage(2).getLogCount());
    }

    /** A counter is merged per day, in memory and with what is stored, and sent as one object per day. */
    @Test
    public void counterIsMergedPerDay() throws Exception {
        SdkState.idle();
        Logger.onStatsEvent("ticket_click", 1);
        Logger.onStatsEvent("ticket_click", 2);
        // The last count comes after the clock has moved 3 minutes, yet all merge into today's one
        // object: 1 + 2 + 4 = 7.
        SdkState.advance(Duration.ofMinutes(3));
        Logger.onStatsEvent("ticket_click", 4);
        Logger.upload("statlog");
        SdkState.idle();
        JSONArray days = new JSONObject(server.received("1002").get(0).json()).getJSONArray("statlog");
        assertEquals(1, days.length());
        assertEquals(7, days.getJSONObject(0).getInt("ticket_click"));
        assertEquals(DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()), days.getJSONObject(0).getString("date"));
    }

    /** Once more logs are stored than the trigger count, they go up without a request (outside the busy hours). */
    @Test
    public void uploadTriggersAutomatically() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Puts the local hour at 14. With UTC at 3, the zone is GMT+11. Over the day, offsets run
        // from GMT-9 to GMT+14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
        // UploadTimeHelper keeps the calendar it made first, in the zone of that day: it makes a new one now.
        ReflectionHelpers.setStaticField(UploadTimeHelper.class, "calendar", null);
        try {
            SdkState.idle();
            // 11 events, with i from 0 to 10, and no upload request.
            for (int i = 0; i <= 10; i++) {
                Logger.onEvent("oplog", "play" + i, null);
            }
            SdkState.idle();
            assertEquals(11, new JSONObject(server.received("1002").get(0).json()).getJSONArray("oplog").length());
        } finally {
            // Restores the zone and drops the calendar again, so later tests get one made in the
            // real zone.
            TimeZone.setDefault(zone);
            ReflectionHelpers.setStaticField(UploadTimeHelper.class, "calendar", null);
        }
    }

    /** The active log goes up, and the configs in the server's answer switch one event off and make another important and real-time. */
    @Test
    public void activeLogUploadAppliesServerConfigs() throws Exception {
        // Set before start-up, so the configs are in the server's answers from the first request
        // on.
        server.addConfig("2", "oplog", "switch", "0");
        server.addConfig("2", "vlog", "importance", "1", "timely", "1");
        SdkState.idle();
        Logger.onActiveEvent();
        SdkState.idle();
        assertEquals("[\"active\"]", new JSONObject(server.received("1018").get(0).json()).getJSONArray("events").toString());

        Logger.onEvent("oplog", "play", null);
        Logger.onEvent("vlog", "play", null);
        SdkState.idle();
        // Of the two events, only one is in storage 1; oplog is switched off.
        assertEquals(1, StorageFactory.getStorage(1).getLogCount());
        // Two minutes let the real-time upload of vlog run.
        SdkState.advance(Duration.ofMinutes(2));
        JSONObject sent = new JSONObject(server.received("1002").get(0).json());
        assertTrue(sent.has("vlog"));
        assertFalse(sent.has("oplog"));
    }

    /** The anonymous login at the start yields the uid that Logger.getUid returns and later requests carry; the app is told. */
    @Test
    public void anonymousLoginYieldsUid() throws Exception {
        SdkState.idle();
        String uid = server.getIssuedUid();
        assertNotNull(uid);
        assertEquals(uid, Logger.getUid());
        assertTrue(appLog().contains("stats uid: " + uid));
        Logger.onActiveEvent();
        SdkState.idle();
        assertEquals(uid, server.received("1018").get(0).base.uid);
    }

    /** With monitor logs switched on by the server, the monitor log of a request goes up as 9003. */
    @Test
    public void monitorLogOfRequestIsUploaded() throws Exception {
        server.addConfig("2", "monitorlog", "switch", "1", "timely", "1");
        SdkState.idle();
        Logger.onActiveEvent();
        // Two minutes let the monitor log of the active request go up with the real-time uploads.
        SdkState.advance(Duration.ofMinutes(2));
        JSONObject monitor = new JSONObject(server.received("9003").get(0).json()).getJSONArray("minterface").getJSONObject(0);
        assertEquals("active", monitor.getString("cmd"));
        assertEquals("success", monitor.getString("state"));
        // ti ties the monitor log to the request's trace id.
        assertEquals(server.received("1018").get(0).base.traceId, monitor.getString("ti"));
    }

    /** Extra params set by the app travel with each request after them. */
    @Test
    public void extraParamsTravelWithRequests() throws Exception {
        SdkState.idle();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", "hefei");
        Logger.setExtraParams(params);
        Logger.onActiveEvent();
        SdkState.idle();
        // 1017 went at start-up, before the params were set.
        assertNull(server.received("1017").get(0).extra("city"));
        assertEquals("hefei", server.received("1018").get(0).extra("city"));
    }

    /** Release unregisters the SDK's receiver and unbinds LogService. */
    @Test
    public void releaseUnbindsService() throws Exception {
        SdkState.idle();
        ShadowApplication shadowApp = shadowOf(app);
        assertTrue(shadowApp.getUnboundServiceConnections().isEmpty());
        Logger.release();
        // Release unbinds at once, without idling.
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
        for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver().getClass().getName().endsWith("LoggerBroadcastReceiver"));
        }
    }

    /** The app's config (ILogConfigUtils, named in the manifest) reaches the requests: app id, channel, version. */
    @Test
    public void appConfigReachesRequests() throws Exception {
        SdkState.idle();
        CommonProtos.CommonRequest base = server.received("1017").get(0).base;
        assertEquals(app.getString(R.string.AppId), base.appId);
        assertEquals(ChannelCache.init(app).getChannelName(), base.df);
        assertEquals(app.getString(R.string.app_version), base.version);
    }

    /** The app's config in the manifest is applied also when the app set an app id and a channel in code before the start. */
    @Test
    public void appConfigAppliesAfterIdAndChannelSetInCode() throws Exception {
        // Made and set before the SDK's init runs in the idle below. The manifest's app id still
        // wins.
        LogConfigurationImpl config = new LogConfigurationImpl();
        config.setAppId("in-code");
        config.setChannelId("in-code");
        SdkState.idle();
        assertEquals(app.getString(R.string.AppId), server.received("1017").get(0).base.appId);
    }

    /** The app's calls wait for LogService to be bound, then reach its process over ProcessSyncInterface; the uid comes back. */
    @Test
    public void bridgeCarriesMessagesAndUid() throws Exception {
        Logger.onEvent("oplog", "play", null);
        // Before idling, LogService has been asked to bind but is not yet connected, so there is
        // no uid. The event waits for the binding.
        assertNull(Logger.getUid());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());

        SdkState.idle();
        assertEquals(server.getIssuedUid(), Logger.getUid());
        Logger.upload("oplog");
        SdkState.idle();
        assertTrue(server.received("1002").get(0).json().contains("\"opcode\":\"play\""));
    }

    /**
     * A manual upload within the interval of the last upload waits, and a network trigger within it keeps it waiting;
     * once the interval is over (here set to 0: the SDK reads the real clock), the trigger after the last upload's
     * success sends it. The server holds oplog back from the automatic uploads.
     */
    @Test
    public void deferredManualUploadRunsOnALaterTrigger() throws Exception {
        // timely 4 keeps oplog out of the automatic uploads, so only the manual ones send it.
        server.addConfig("2", "oplog", "timely", "4");
        SdkState.idle();
        Logger.onActiveEvent();
        Logger.onEvent("oplog", "play", null);
        // The first manual upload sends play.
        Logger.upload("oplog");
        SdkState.idle();
        Logger.onEvent("oplog", "share", null);
        // This falls within the interval of the first upload, so it waits, and the network trigger
        // just after keeps it waiting.
        Logger.upload("oplog");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkState.idle();
        // connectTimeout serves as the interval. Setting it to 0 ends the interval, since the SDK
        // reads the real clock, which advance does not move.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(LogConfigController.class, "config"), "connectTimeout", 0L);
        SdkState.advance(Duration.ofSeconds(30));
        // Two uploads: play, then share on the later trigger.
        assertEquals(2, server.received("1002").size());
        assertTrue(server.received("1002").get(1).json().contains("\"opcode\":\"share\""));
    }

    /** A failed upload keeps its logs for a later one. */
    @Test
    public void failedUploadKeepsItsLogs() throws Exception {
        SdkState.idle();
        // Stopped after start-up, so only the upload fails.
        server.stop();
        Logger.onEvent("oplog", "play", null);
        Logger.upload("oplog");
        SdkState.idle();
        assertEquals(1, StorageFactory.getStorage(2).getLogCount());
    }

    /**
     * An empty answer (801703), one that does not decode (801710) or a redirect that keeps coming back (a 302 with
     * no Location, which the connection leaves to the SDK: 801702) fails the request.
     */
    @Test
    public void emptyOrUndecodableAnswerIsAnError() throws Exception {
        SdkState.idle();
        // Loopback on port 0: the system picks a free port.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = path.equals("/empty") || path.equals("/moved") ? new byte[0] : "not encoded".getBytes();
                // -1 tells HttpServer there is no body. /empty and /moved send none.
                exchange.sendResponseHeaders(path.equals("/moved") ? 302 : 200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        broken.start();
        final List<UploadResult> results = Collections.synchronizedList(new ArrayList<UploadResult>());
        final List<InterfaceMonitorLog> monitors = Collections.synchronizedList(new ArrayList<InterfaceMonitorLog>());
        OnRequestEndListener listener = new OnRequestEndListener() {
            @Override
            public void onResponse(UploadResult result, InterfaceMonitorLog monitor) {
                results.add(result);
                monitors.add(monitor);
            }
        };
        try {
            for (String path : new String[] {"/empty", "/garbage", "/moved"}) {
                UrlConfig.setBaseUrl("http://127.0.0.1:" + broken.getAddress().getPort() + path);
                assertTrue(new RequestHelper(listener).sendLog(6, 1, "{\"oplog\":[{}]}", false));
                // Each request ends before the next is sent, so results and monitors follow the
                // order of the paths.
                SdkState.idle();
            }
        } finally {
            broken.stop(0);
        }
        assertFalse(results.get(0).isSuccess());
        assertEquals("801703", monitors.get(0).mErrorCode);
        assertFalse(results.get(1).isSuccess());
        assertEquals("801710", monitors.get(1).mErrorCode);
        assertFalse(results.get(2).isSuccess());
        // The 302 is checked by its details, not by an error code.
        assertEquals("http status code:302", monitors.get(2).mErrorDetails);
    }
}
