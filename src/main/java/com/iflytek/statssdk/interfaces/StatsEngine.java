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

    /**
     * 记录页面关闭
     */
    void onPageEnd(String pageName);

    void setUid(String uid);

    /**
     * 记录自定义计数事件。
     *
     * @param eventId 事件ID
     * @param count   计数
     */
    public void recordCount(String eventId, int count);

    /**
     * 记录自定义事件。
     *
     * @param eventId    事件ID
     * @param eventLabel 事件标签
     */
    public void recordEvent(String eventId, String eventLabel, String assValue);

    public void recordEventWithParams(String eventId, String eventLabel, String assValue, Map<String, String> params);

    public void recordEventWithJson(String eventId, String eventLabel, String assValue, JSONObject json);

    public void setCommonParams(Map<String, String> params);

    /**
     * 手动触发日志上报
     */
    void flushLogs();

    String getSessionId();
}
