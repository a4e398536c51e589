/*
 * Declares the collection engine, set up with a context and data callback through init and torn
 * down through release. In between it records active events, counted events, and structured logs
 * given as a map, JSON object or JSON array string, each tagged with an event type and control
 * code. It can also trigger uploads by event type.
 */
package com.iflytek.statssdk.interfaces;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据的采集
 */
public interface StatsEngine {

    /**
     * 初始化
     */
    void init(Context ctx, IStatsDataInterface dataInterface);

    void setExtraParams(Map<String, String> params);

    /**
     * 获取uid
     */
    String getUid();

    void onActiveEvent(String eventName);

    /**
     * 记录自定义计数事件。
     *
     * @param eventId 事件ID
     * @param count   计数
     */
    void onStatsEvent(String eventId, int count);

    void logWithMap(String eventType, String controlCode, String eventName, Map<String, String> data);

    void logWithJson(String eventType, String controlCode, String eventName, JSONObject data);

    void logJsonArray(String eventType, String controlCode, String data);

    /**
     * 手动触发日志上报
     */
    void uploadLog(String eventType);

    void release();
}
