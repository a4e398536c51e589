package com.iflytek.statssdk.entity;

import android.content.Context;

import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.time.DateUtils;
import com.iflytek.statssdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活跃日志：当天出现过的活跃事件，形如 {"date":"2016-01-01","events":["active"]}
 */
public final class ActiveLog {

    private String date;
    private JSONArray events;

    public ActiveLog(Context context, String savedJson) {
        try {
            // Null or unparseable savedJson leaves date null and events empty, so the first
            // onEvent starts a fresh day.
            JSONObject saved = new JSONObject(savedJson);
            date = saved.optString("date");
            events = saved.optJSONArray("events");
        } catch (Exception ignore) {
        }
        // optJSONArray is null when the key is missing or is not an array.
        if (events == null) {
            events = new JSONArray();
        }
    }

    /**
     * 记录活跃事件
     *
     * @return 该事件当天首次出现时为true
     */
    public boolean onEvent(String eventId) {
        String today = DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis());
        // Any different date, earlier or later, clears the list, so "first today" restarts.
        if (!today.equals(date)) {
            date = today;
            events = new JSONArray();
        }
        for (int i = 0; i < events.length(); i++) {
            // Duplicates are never added, so each id appears at most once per date.
            if (events.optString(i).equals(eventId)) {
                return false;
            }
        }
        events.put(eventId);
        return true;
    }

    public boolean hasChannelId() {
        return !StringUtils.isEmpty(AppEnvironment.getInstance().getChannel());
    }

    /**
     * Writes the same shape the constructor reads back.
     */
    public String getSaveJsonString() {
        JSONObject json = new JSONObject();
        try {
            // A null date drops the key, because org.json removes a key when it is put with null.
            json.put("date", date);
            json.put("events", events);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    public String getUploadLogString() {
        return getSaveJsonString();
    }
}
