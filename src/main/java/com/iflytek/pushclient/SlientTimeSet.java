/*
 * Holds one daily silent window, when pushes are not to be received, as start and end time strings
 * that are parsed with DateUtils.parseTimeMillis at each check. The no-argument isSlientTime reads
 * the current clock through DateUtils.millisOfDay and delegates to the long overload. fromJson and
 * toJson map to a JSON object with keys startTime and endTime.
 */
package com.iflytek.pushclient;

import com.iflytek.pushclient.util.DateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放实体
 * 静默时间集合
 */

public class SlientTimeSet {
    /**
     * --开始时间
     */
    private String startTime;
    /**
     * --结束时间
     */
    private String endTime;

    public SlientTimeSet(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * 获取开始时间，long型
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
     * 获取结束时间，long型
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

        // There is no day here, so only the two strings are checked.
        return DateUtils.isValidTime(startTime) && DateUtils.isValidTime(endTime);
    }

    /**
     * 指定时间是否在静默时间内(不接收推送的时间)
     *
     * @param time
     * @return true指定的时间在静默时间内，false给出的时间不在时间段中
     */
    public boolean isSlientTime(String time) {
        // Bounds are inclusive: with start parsed as 100 and end as 200, a value of 100 or 200 is
        // silent and 201 is not.
        long start = DateUtils.parseTimeMillis(startTime);
        long end = DateUtils.parseTimeMillis(endTime);
        long value = DateUtils.parseTimeMillis(time);
        if (start <= value && value <= end) {
            return true;
        }
        return false;
    }

    /**
     * 指定的时间是否在静默时间内(不接收推送的时间)
     *
     * @param time
     * @return true给出的时间在静默时间内，false给出的时间没在时间段中
     */
    public boolean isSlientTime(long time) {
        long start = DateUtils.parseTimeMillis(startTime);
        long end = DateUtils.parseTimeMillis(endTime);
        if (start <= time && time <= end) {
            return true;
        }
        return false;
    }

    /**
     * 当前是否在静默时间内（不接收推送的时间）
     *
     * @return true当前在静默时间内，false当前不在静默时间段中
     */
    public boolean isSlientTime() {
        // Calendar.getInstance uses the current time in the default time zone, so the result
        // follows the device clock.
        long time = DateUtils.millisOfDay(Calendar.getInstance());
        return isSlientTime(time);
    }

    public static SlientTimeSet fromJson(JSONObject json) {
        // Only startTime is checked up front. A missing endTime makes getString throw, which is
        // caught and returns null. An empty object such as the "{}" default in ClientItem
        // therefore yields null.
        if (json == null || !json.has("startTime")) {
            return null;
        }
        SlientTimeSet timeSet = null;
        try {
            String start = json.getString("startTime");
            String end = json.getString("endTime");
            timeSet = new SlientTimeSet(start, end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeSet;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Null strings are omitted by putOpt.
            json.putOpt("startTime", startTime);
            json.putOpt("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
