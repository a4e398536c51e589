/*
 * Static helpers that record push events, such as message receipts, click actions, acks, errors
 * and general events, as JSON objects handed to FlowerCollector.onLog under the name "xpush". init
 * must come first: it stores the device id and app id, sets the collector's parameters and
 * registers a receiver that tracks whether the active network is Wi-Fi. Each log method converts
 * its millisecond times to seconds, and most stamp a session id built from the device id, the app
 * id and the clock. On Wi-Fi they pass an info map with send=true. The log methods catch and log
 * any failure.
 */
package com.iflytek.pushclient.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.iflytek.pushclient.util.PushLog;
import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;

import org.json.JSONObject;

public class LogReporter
{
    /**
     * Set by init; an empty id makes buildSessionId return null, which stops most log methods from
     * logging at all.
     */
    private static String deviceId = "";
    /**
     * Used only inside session ids; the log methods put their own appId argument into the JSON.
     */
    private static String appId = "";
    /**
     * False until the first connectivity broadcast arrives after init, so events logged before
     * then are passed without the send flag.
     */
    private static boolean wifiConnected = false;

    private static Context appContext;
    private static NetworkInfo networkInfo;
    private static ConnectivityManager connectivityManager;

    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Looks the service up through appContext, so this receiver depends on init having
                // stored the context.
                connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one that is not available, is treated the same as a
                // non-Wi-Fi network.
                if (null != networkInfo && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiConnected = true;
                        PushLog.logWarn("LogCollecter", "onReceive | net_type=wifi ");
                    } else {
                        PushLog.logWarn("LogCollecter", "onReceive | net_type!=wifi ");
                        wifiConnected = false;
                    }
                } else {
                    PushLog.logWarn("LogCollecter", "onReceive | net_type!=wifi ");
                    wifiConnected = false;
                }
            }
        }
    };

    /**
     * The appId parameter shadows the field, hence the class-qualified assignment.
     */
    public static void init(Context context, String did, String sdkVersion, String appId, String macAddr)
    {
        appContext = context;
        deviceId = did;
        LogReporter.appId = appId;
        // Turns on debug mode and inner logging on the collector at every init.
        FlowerCollector.setDebugMode(true);
        FlowerCollector.setParameter("innerlog", "true");
        PushLog.logWarn("LogCollecter", "logInit | did:" + did + " sdkver:" + sdkVersion + " appId:" + appId
                + " mac:" + macAddr);
        FlowerCollector.setParameter("pushver", sdkVersion);
        FlowerCollector.setParameter("deviceid", did);
        FlowerCollector.setParameter("caller.appid", appId);
        FlowerCollector.setParameter("net.mac", macAddr);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    public static void sendLogs(Context context)
    {
        // Passes no event object, only send=true, whatever the network type.
        HashMap<String, String> eventInfos = new HashMap<String, String>();
        eventInfos.put("send", "true");
        FlowerCollector.onLog(context, null, "xpush", eventInfos);
    }

    public static void logReceivedMessage(Context context, String msgId, String sid, String msgType,
            long currentTime, String appId)
    {
        try {
            PushLog.logWarn("LogCollecter", "logRecvMsg | mid:" + msgId + " sid:" + sid + " msgType:" + msgType + " rcvTime:"
                    + currentTime + "appid:" + appId);
            JSONObject objEvent = new JSONObject();
            objEvent.putOpt("logType", "pushlog");
            objEvent.putOpt("mid", msgId);
            objEvent.putOpt("msgType", msgType);
            // Converts milliseconds to whole seconds, truncating: 1599 ms becomes 1.
            objEvent.putOpt("rcvTime", currentTime / 1000);
            objEvent.putOpt("appid", appId);
            // Uses the sid the caller passed, so unlike the other methods this one logs even
            // before init.
            objEvent.putOpt("sid", sid);
            HashMap<String, String> eventInfos;
            if (wifiConnected) {
                eventInfos = new HashMap<String, String>();
                eventInfos.put("send", "true");
                FlowerCollector.onLog(context, objEvent, "xpush", eventInfos);
            } else {
                FlowerCollector.onLog(context, objEvent, "xpush", null);
            }
        } catch (Exception e) {
            PushLog.logErrorThrowable("LogCollecter", "logRecvMsg error", e);
        }
    }

    public static void logClickMessage(Context context, String msgId, String actType, long rcvTime,
            long actTime, String appId)
    {
        try {
            PushLog.logWarn("LogCollecter", "logClickMsg | mid:" + msgId + " actType:" + actType
                    + " rcvTime:" + rcvTime + " actTime:" + actTime + "appid:" + appId);
            JSONObject objEvent = new JSONObject();
            objEvent.putOpt("logType", "actlog");
            objEvent.putOpt("mid", msgId);
            // Not checked for emptiness here: putOpt skips a null session id and leaves no sid
            // key, while an empty one is stored as an empty string.
            objEvent.putOpt("sid", buildSessionId());
            objEvent.putOpt("actType", actType);
            objEvent.putOpt("actTime", actTime / 1000);
            objEvent.putOpt("rcvTime", rcvTime / 1000);
            objEvent.putOpt("appid", appId);
            HashMap<String, String> eventInfos;
            if (wifiConnected) {
                eventInfos = new HashMap<String, String>();
                eventInfos.put("send", "true");
                FlowerCollector.onLog(context, objEvent, "xpush", eventInfos);
            } else {
                FlowerCollector.onLog(context, objEvent, "xpush", null);
            }
        } catch (Exception e) {
            PushLog.logErrorThrowable("LogCollecter", "logRecvMsg error", e);
        }
    }

    /**
     * Records an errlog with errno "2001" and the caller's did, which may differ from the device
     * id stored by init.
     */
    public static void logAppNotFound(Context context, String errDtl, String msgId, String appId,
            String did, long errTime)
    {
        try {
            PushLog.logWarn("LogCollecter", "logAppNotFound | errno:2001 errDtl:" + errDtl
                    + " mid:" + msgId + " appId:" + appId + " did:" + did + " time:" + errTime);
            String sid = buildSessionId();
            // With no session id, whether the device id is missing or the build failed, nothing is
            // logged.
            if (!TextUtils.isEmpty(sid)) {
                JSONObject objEvent = new JSONObject();
                objEvent.putOpt("logType", "errlog");
                objEvent.putOpt("errno", "2001");
                objEvent.putOpt("err_dtl", errDtl);
                objEvent.putOpt("mid", msgId);
                objEvent.putOpt("appid", appId);
                objEvent.putOpt("did", did);
                objEvent.putOpt("sid", sid);
                objEvent.putOpt("errTime", errTime / 1000);
                HashMap<String, String> eventInfos;
                if (wifiConnected) {
                    eventInfos = new HashMap<String, String>();
                    eventInfos.put("send", "true");
                    FlowerCollector.onLog(context, objEvent, "xpush", eventInfos);
                } else {
                    FlowerCollector.onLog(context, objEvent, "xpush", null);
                }
            }
        } catch (Exception e) {
            PushLog.logErrorThrowable("LogCollecter", "logAppNotFound error", e);
        }
    }

    public static void logError(Context context, int errno, String errDtl, String sip, long errTime)
    {
        try {
            PushLog.logWarn("LogCollecter", "logError | errno:" + errno + " errDtl:" + errDtl + " sip:" + sip
                    + " time:" + errTime);
            String sid = buildSessionId();
            if (!TextUtils.isEmpty(sid)) {
                JSONObject objEvent = new JSONObject();
                objEvent.putOpt("logType", "errlog");
                // Stored as a number here, while logAppNotFound stores its errno as a string.
                objEvent.putOpt("errno", errno);
                objEvent.putOpt("err_dtl", errDtl);
                objEvent.putOpt("sip", sip);
                objEvent.putOpt("sid", sid);
                objEvent.putOpt("errTime", errTime / 1000);
                HashMap<String, String> eventInfos;
                if (wifiConnected) {
                    eventInfos = new HashMap<String, String>();
                    eventInfos.put("send", "true");
                    FlowerCollector.onLog(context, objEvent, "xpush", eventInfos);
                } else {
                    FlowerCollector.onLog(context, objEvent, "xpush", null);
                }
            }
        } catch (Exception e) {
            PushLog.logErrorThrowable("LogCollecter", "logError error", e);
        }
    }

    public static void logEvent(Context context, String event, long time, boolean nextTime, String appId, String appVersion)
    {
        try {
            PushLog.logWarn("LogCollecter", "logEvent | event:" + event + " event:" + event + " send:" + nextTime + "appid:" + appId);
            String sid = buildSessionId();
            if (!TextUtils.isEmpty(sid)) {
                JSONObject objEvent = new JSONObject();
                objEvent.putOpt("logType", "evlog");
                objEvent.putOpt("event", event);
                objEvent.putOpt("evTime", time / 1000);
                objEvent.putOpt("appid", appId);
                objEvent.putOpt("appver", appVersion);
                objEvent.putOpt("sid", sid);
                // Unlike the other methods, a map is always passed: send is true on Wi-Fi, and
                // otherwise it is the caller's nextTime.
                HashMap<String, String> eventInfos = new HashMap<String, String>();
                if (wifiConnected) {
                    eventInfos.put("send", "true");
                } else {
                    eventInfos.put("send", String.valueOf(nextTime));
                }
                FlowerCollector.onLog(context, objEvent, "xpush", eventInfos);
            }
        } catch (Exception e) {
            PushLog.logErrorThrowable("LogCollecter", "logEvent", e);
        }
    }

    public static void logAckMessage(Context context, String msgId, String msgType, long time,
            String appId)
    {
        try {
            PushLog.logWarn("LogCollecter", "logAckMsg | mid:" + msgId + " msgType:" + msgType + " rcvTime:"
                    + time + "appid:" + appId);
            String sid = buildSessionId();
            if (!TextUtils.isEmpty(sid)) {
                JSONObject objEvent = new JSONObject();
                objEvent.putOpt("logType", "acklog");
                objEvent.putOpt("mid", msgId);
                objEvent.putOpt("msgType", msgType);
                objEvent.putOpt("acktime", time / 1000);
                objEvent.putOpt("appid", appId);
                objEvent.putOpt("sid", sid);
                // The device id stored by init, not one supplied by the caller.
                objEvent.putOpt("did", deviceId);
                HashMap<String, String> eventInfos;
                if (wifiConnected) {
                    eventInfos = new HashMap<String, String>();
                    eventInfos.put("send", "true");
                    FlowerCollector.onLog(context, objEvent, "xpush", eventInfos);
                } else {
                    FlowerCollector.onLog(context, objEvent, "xpush", null);
                }
            }
        } catch (Exception e) {
            PushLog.logErrorThrowable("LogCollecter", "logAckMsg", e);
        }
    }

    private static String buildSessionId()
    {
        String sessionId = "";
        try {
            // 本地时间（秒）减去固定偏移，转为至少8位的16进制
            long curTime = System.currentTimeMillis();
            long reportTime = curTime / 1000 - 1285862400;

            String hex_reportTime = Long.toHexString(reportTime);
            // Left-pads to at least eight digits: a difference of 0x1a2b becomes "00001a2b", and
            // longer values are kept whole.
            while (hex_reportTime.length() < 8) {
                hex_reportTime = "0" + hex_reportTime;
            }
            String did = deviceId;
            if (TextUtils.isEmpty(did)) {
                PushLog.logTrace("LogCollecter", "did is null,init first");
                sessionId = null;
            } else {
                // 设备ID去掉首位后转换为16进制，截取片段拼接sessionid
                String hex_did = Long.toHexString(Long.parseLong(did.substring(1)));
                // Example: did "x305419896" drops its first character, and 305419896 is hex
                // "12345678", giving push digits "3456" and type "78". Shorter hex keeps the zero
                // defaults: "ff" yields "0000" and "00".
                String hex_did_push = "0000";
                String hex_id_type = "00";
                if (hex_did.length() >= 2) {
                    if (hex_did.length() >= 6) {
                        hex_did_push = hex_did.substring(2, 6);
                    }
                    if (hex_did.length() >= 8) {
                        hex_id_type = hex_did.substring(6, 8);
                    }
                }
                sessionId = new StringBuffer().append("xpc").append(appId).append("@")
                        .append("hf").append(hex_did_push).append(hex_reportTime)
                        .append("460d").append(hex_id_type).toString();
            }
        } catch (Exception e) {
            // Any failure, such as a device id that is a single character, non-numeric or too long
            // for a long, is logged, and the method returns the empty string set at the start.
            PushLog.logErrorThrowable("LogCollecter", "logEvent", e);
        }
        return sessionId;
    }

}
