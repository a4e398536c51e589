/*
 * Entry point of the stats engine. Each API call packs its arguments into a Message with a numeric
 * code and a Bundle, then hands it to dispatchMessage. When ClassLoaderUtils reports LogService as
 * multi-process, messages travel over the bound ProcessSyncInterface; while no binding is reported
 * they wait in cacheQueue and a bind is requested, and LoggerServiceConnection drains the queue
 * once connected. Otherwise a lazily created LogHandler receives them in this process. init must
 * come first, since it sets the context, the callback and the process mode and registers the
 * receiver for uid and init broadcasts; release unregisters and unbinds.
 */
package com.iflytek.statssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.statssdk.sync.ProcessSyncInterface;
import com.iflytek.statssdk.util.ClassLoaderUtils;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.StatsEngine;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>统计接口类</p>
 */

public final class LoggerImpl implements StatsEngine {

    /**
     * 用于标识是否多进程
     */
    private boolean multiProcess = false;

    /**
     * 用于标识绑定服务是否成功
     */
    volatile boolean serviceBound = false;

    /**
     * 服务接口
     */
    ProcessSyncInterface logService;

    /**
     * 数据回调接口
     */
    IStatsDataInterface dataInterface;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 消息处理
     */
    private LogHandler handler;

    /**
     * 用于服务未绑定成功，消息缓存
     */
    Queue<Message> cacheQueue;

    /**
     * 服务连接信息
     */
    private ServiceConnection serviceConnection = new LoggerServiceConnection(this);

    /**
     * 广播接收标识
     */
    private boolean receiverRegistered;

    /**
     * 广播接收
     */
    private BroadcastReceiver broadcastReceiver = new LoggerBroadcastReceiver(this);

    /**
     * 跨进程发送消息
     *
     * @param msg 消息体
     */
    void sendToService(Message msg) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "sendMessage()");
        }

        // The whole send runs under this instance's monitor. A null message, or a null logService,
        // makes the call do nothing.
        synchronized (LoggerImpl.this) {
            if (msg != null && logService != null) {
                try {
                    // Before every message the service is told the callback's current real-time
                    // setting for active logs.
                    if (dataInterface != null) {
                        logService.notifyUploadEnd(dataInterface.isActiveLogRealTime());
                    }

                    logService.sendMessage(msg);
                } catch (RemoteException e) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug("LoggerImpl", "collect log exception", e);
                    }
                    // On a remote failure the message is queued and a rebind is requested, so it
                    // is sent again when onServiceConnected drains the queue.
                    cacheMessage(msg);
                    bindLogService(context);
                }
            }
        }
    }

    /**
     * 绑定服务
     */
    private void bindLogService(Context context) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "bindLogService()");
        }

        if (context != null) {
            Intent intent = new Intent(context, LogService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 缓存消息
     */
    private void cacheMessage(Message msg) {
        // The queue is created on first use. A concurrent queue lets the connection callback poll
        // while callers offer.
        if (cacheQueue == null) {
            cacheQueue = new ConcurrentLinkedQueue<Message>();
        }
        cacheQueue.offer(msg);
    }

    /**
     * 发送指令
     *
     * @param msg 消息体
     */
    private void dispatchMessage(Message msg) {
        if (msg != null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LoggerImpl", "checkAndSendMessage(), what is " + msg.what);
            }

            if (multiProcess) {
                // While unbound, messages accumulate in cacheQueue. bindLogService does nothing
                // while context is null.
                if (!serviceBound) {
                    // 缓存指令
                    cacheMessage(msg);
                    // 绑定服务
                    bindLogService(context);
                } else {
                    sendToService(msg);
                }
            } else {
                // The handler is created on the first message and receives the callback held at
                // that moment; a later init that changes dataInterface doesn't reach an existing
                // handler.
                if (handler == null) {
                    handler = new LogHandler(context);
                    handler.setDataInterface(dataInterface);
                }
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public final void onActiveEvent(String key) {
        // 若是空进入活跃上传判断
        if (StringUtils.isEmpty(key)) {
            // A null or empty key is replaced by "active" instead of being rejected.
            key = "active";
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "onActiveEvent(), eventName is " + key);
        }

        Message msg = Message.obtain(null, 9);
        Bundle b = new Bundle();
        b.putString("eventType", "activelog");
        b.putString("eventName", key);

        msg.setData(b);
        // 进入活跃上传逻辑
        dispatchMessage(msg);
    }

    @Override
    public final void onStatsEvent(String key, int count) {
        // Unlike active events, an empty stat event name throws.
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("event name is empty!");
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "onStatsEvent(), eventName is " + key + ", count is " + count);
        }

        // Stat events share code 7 with writeLog, and add an eventCount.
        Message msg = Message.obtain(null, 7);
        Bundle b = new Bundle();
        b.putString("eventType", "statlog");
        b.putString("eventName", key);
        b.putInt("eventCount", count);

        msg.setData(b);
        // 进入消息处理
        dispatchMessage(msg);
    }

    @Override
    public final void logWithMap(String eventType, String controlCode, String eventName, Map<String, String> data) {
        // The map is flattened to a JSON string; a null or empty map gives null, so no
        // "parameters" entry is written. keepLog is false here and true for the JSON variants.
        writeLog(eventType, controlCode, eventName, "parameters", mapToJson(data), false);
    }

    @Override
    public final void logWithJson(String eventType, String controlCode, String eventName, JSONObject data) {
        writeLog(eventType, controlCode, eventName, "parameters", data != null ? data.toString() : null, true);
    }

    @Override
    public final void logJsonArray(String eventType, String controlCode, String data) {
        // A null array is dropped without sending any message.
        if (data != null) {
            writeLog(eventType, controlCode, null, "jsonArrayLog", data, true);
        }
    }

    private void writeLog(
            String eventType, String controlCode, String eventName, String bundleKey, String logData, boolean keepLog) {
        if (TextUtils.isEmpty(eventType)) {
            throw new RuntimeException("event type is empty!");
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "log(), eventType is " + eventType + ", controlCode is " + controlCode
                            + ", eventName is " + eventName + ", parameters is " + logData
            );
        }

        Message msg = Message.obtain(null, 7);
        Bundle b = new Bundle();
        b.putString("eventType", eventType);
        b.putString("controlCode", controlCode);
        // A null event name is stored as an empty string. The payload key is written only when
        // there is data.
        b.putString("eventName", eventName == null ? "" : eventName);
        b.putBoolean("keepLog", keepLog);
        if (logData != null) {
            b.putString(bundleKey, logData);
        }

        msg.setData(b);
        dispatchMessage(msg);
    }

    @Override
    public final void uploadLog(String eventType) {
        // Only null is rejected; an empty type is still dispatched with code 8.
        if (eventType == null) {
            throw new RuntimeException("eventType is empty!");
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "uploadLog()");
        }

        Message msg = Message.obtain(null, 8);
        Bundle b = new Bundle();
        b.putString("eventType", eventType);

        msg.setData(b);
        dispatchMessage(msg);
    }

    @Override
    public final String getUid() {
        // In multi-process mode the uid comes from the service only once bound; until then a bind
        // starts and null is returned, as it is after a remote failure. In a single process
        // UidManager answers directly.
        if (multiProcess) {
            if (!serviceBound) {
                bindLogService(context);
            } else {
                if (logService != null) {
                    try {
                        return logService.getUid();
                    } catch (RemoteException e) {
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.debug("LoggerImpl", "collect log exception", e);
                        }
                        bindLogService(context);
                    }
                }
            }
        } else {
            return UidManager.getInstance().getUid();
        }

        return null;
    }

    @Override
    public final void setExtraParams(Map<String, String> map) {
        // A null or empty map sends nothing. Otherwise each entry becomes a string extra of one
        // code 2 message.
        if (map == null || map.isEmpty()) {
            return;
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "setExtraParams()");
        }

        Message msg = Message.obtain(null, 2);
        Bundle b = new Bundle();
        for (String key : map.keySet()) {
            b.putString(key, map.get(key));
        }
        msg.setData(b);
        dispatchMessage(msg);
    }

    @Override
    public final void init(Context context, IStatsDataInterface dataInterface) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "init()");
        }
        if (context == null) {
            throw new RuntimeException("context can not be null!");
        }

        // The application context is kept, so the engine holds no reference to a shorter-lived
        // component.
        this.context = context.getApplicationContext();
        this.dataInterface = dataInterface;

        // 判断是否多进程
        multiProcess = ClassLoaderUtils.isMultiProcess(this.context, LogService.class);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "init(), isNeedProcessMultiProcess is " + multiProcess);
        }

        // The flag keeps repeated init calls from registering the receiver twice, while the init
        // message with code 1 is dispatched on every call.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter("ACTION_GET_UID_COLUMN_VALUE");
            filter.addAction("ACTION_LOGGER_INIT_COMPLETED");
            // From API 33 the receiver takes only this app's broadcasts (LogService's process included).
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(broadcastReceiver, filter);
            }
        }
        // 发送初始化消息
        dispatchMessage(Message.obtain(null, 1));
    }

    @Override
    public final void release() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "uploadLog()");
        }

        // 取消注册广播
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(broadcastReceiver);
        }

        //取消绑定服务
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "unbindLogService()");
        }

        // Unbinding happens only after onServiceConnected has set serviceBound.
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private static String mapToJson(Map<String, String> param) {
        // A null or empty map yields null. Entries that JSONObject.put rejects are skipped, so
        // {"a":"1"} becomes the string {"a":"1"}.
        if (param != null && !param.isEmpty()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException ignore) {
                }
            }
            return object.toString();
        }

        return null;
    }

}
