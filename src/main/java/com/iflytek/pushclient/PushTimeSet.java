/*
 * Describes one weekday push window as a day number plus start and end time strings. Only the
 * strings are stored; each comparison or long getter parses them again with
 * DateUtils.parseTimeMillis. isValid checks the day range and both strings, isPushTime tests a
 * time against the window, and fromJson and toJson map to a JSON object with keys day, startTime
 * and endTime.
 */
package com.iflytek.pushclient;

import com.iflytek.pushclient.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放实体
 * 推送时间集合
 */

public class PushTimeSet {
    /**
     * 星期几（0-6）
     */
    private int day;
    /**
     * 开始时间
     */
    private String startTime;
    /**
     * 结束时间
     */
    private String endTime;

    /**
     * Stores the values as given; nothing is checked until isValid is called.
     */
    public PushTimeSet(int day, String startTime, String endTime) {
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * 获取开始时间，long值
     */
    public long getStartTimeLong() {
        return DateUtils.parseTimeMillis(startTime);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * 获取结束时间，long值
     */
    public long getEndTimeLong() {
        return DateUtils.parseTimeMillis(endTime);
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 时间有效性检查
     */
    public boolean isValid() {
        // True only for day 0 through 6 with both strings accepted by DateUtils.isValidTime, so
        // day 7 fails even with good times.
        return (day >= 0 && day <= 6) &&
                DateUtils.isValidTime(startTime) && DateUtils.isValidTime(endTime);
    }

    /**
     * 检查给出的时间是否在推送时段中
     *
     * @param time
     * @return true给出的时间在推送时间中，false给出的时间没在时间段中
     */
    public boolean isPushTime(String time) {
        // All three strings go through the same parser so they compare on one scale. Both bounds
        // are inclusive: with start parsed as 100 and end as 200, a time of 200 matches and 201
        // does not. The day field plays no part here.
        long start = DateUtils.parseTimeMillis(startTime);
        long end = DateUtils.parseTimeMillis(endTime);
        long value = DateUtils.parseTimeMillis(time);
        if (start <= value && value <= end) {
            return true;
        }
        return false;
    }

    /**
     * 检查给出的时间是否在推送时段中
     *
     * @param time
     * @return true给出的时间在推送时间中，false给出的时间没在时间段中
     */
    public boolean isPushTime(long time) {
        // The argument must already be on the scale that parseTimeMillis produces.
        long start = DateUtils.parseTimeMillis(startTime);
        long end = DateUtils.parseTimeMillis(endTime);
        if (start <= time && time <= end) {
            return true;
        }
        return false;
    }

    public static PushTimeSet fromJson(JSONObject json) {
        // Null, or a missing day key, gives null at once. A missing startTime or endTime, or a day
        // that is not a number, makes the getter throw; the exception is caught and the result
        // stays null.
        if (json == null || !json.has("day")) {
            return null;
        }
        PushTimeSet timeSet = null;
        try {
            int day = json.getInt("day");
            String start = json.getString("startTime");
            String end = json.getString("endTime");
            timeSet = new PushTimeSet(day, start, end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeSet;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a null time is left out, and fromJson on that output
            // then returns null.
            json.putOpt("day", day);
            json.putOpt("startTime", startTime);
            json.putOpt("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
