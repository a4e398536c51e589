/*
 * Represents one registered client app, identified by package name, app ID and did, together with
 * its push schedule, message cache count and silent window. The schedule and silent window are
 * kept as raw JSON text ("[]" and "{}" by default). They are parsed into PushTimeSet and
 * SlientTimeSet objects only when their getters run. fromJsonObject, parseList and toJson convert
 * items to and from JSON, and equality considers only the three identity fields.
 */
package com.iflytek.pushclient.internal.item;

import android.text.TextUtils;

import com.iflytek.pushclient.PushTimeSet;
import com.iflytek.pushclient.SlientTimeSet;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端信息类
 */
public class ClientItem {
    private String pkgName;
    private String appid;
    private String did;
    /**
     * JSON array text of PushTimeSet objects, replaced whole by replacePushTimeSetsJson.
     */
    private String pushTimeSetsJson = "[]";
    private int msgCacheNum = 0;
    /**
     * JSON object text for one SlientTimeSet; the default "{}" makes getSlientTimeSet return null.
     */
    private String slientTimeJson = "{}";

    public ClientItem() {
    }

    public ClientItem(String pkgName, String appid, String did) {
        this.pkgName = pkgName;
        this.appid = appid;
        this.did = did;
    }

    public ClientItem(String pkgName, String appid, String did, String pushTimeSetsJson,
                      int msgCacheNum, String slientTimeJson) {
        this.pkgName = pkgName;
        this.appid = appid;
        this.did = did;
        this.pushTimeSetsJson = pushTimeSetsJson;
        this.msgCacheNum = msgCacheNum;
        this.slientTimeJson = slientTimeJson;
    }

    public static ClientItem fromJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optString turns a missing key into an empty string, so these fields are not null, unlike
        // with the three-argument constructor.
        String pkg = json.optString("pkgName");
        String appid = json.optString("appid");
        String did = json.optString("did");
        String timeset = json.optString("pushTimeSets");
        int cacheNum = json.optInt("msgCacheNum");
        String slientSet = json.optString("slientTime");

        // Empty text is reset to the same defaults a new item starts with, so later parsing does
        // not fail on an empty string.
        if (TextUtils.isEmpty(timeset)) {
            timeset = "[]";
        }
        if (TextUtils.isEmpty(slientSet)) {
            slientSet = "{}";
        }

        return new ClientItem(pkg, appid, did, timeset, cacheNum, slientSet);
    }

    /**
     * 解析clientitem的json列表
     *
     * @param jsonStr
     * @return
     */
    public static List<ClientItem> parseList(String jsonStr) {
        List<ClientItem> items = null;
        // Returns null, not an empty list, for empty input, for text that is not a JSON array (the
        // exception is logged) and for an empty array.
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                if (array != null && array.length() > 0) {
                    items = new ArrayList<ClientItem>();
                    ClientItem item;
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject gives null for entries that are not objects, so
                        // fromJsonObject returns null and the entry is skipped.
                        item = ClientItem.fromJsonObject(array.optJSONObject(i));
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                PushLog.logWarnThrowable("ClientItem", "parser", e);
            }
        }
        return items;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppid() {
        return appid;
    }

    //----------------推送时间集合解析-------------------------------

    /**
     * 获取推送时间集合
     *
     * @return 推送时间集合map，key为day，value为时间集合
     */
    public HashMap<String, PushTimeSet> getPushTimeSetMap() {
        HashMap<String, PushTimeSet> map = null;
        try {
            // Invalid stored text throws here, before the map exists, so null is returned.
            JSONArray json = new JSONArray(pushTimeSetsJson);
            map = new HashMap<String, PushTimeSet>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                PushTimeSet set = PushTimeSet.fromJson(item);
                // Keyed by the day number as a string, so day 3 becomes "3", and a later entry
                // with the same day replaces an earlier one. An entry missing its times still gets
                // its key, with a null value. An entry without day throws here and returns only
                // the entries added so far.
                map.put("" + item.getInt("day"), set);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 替换推送时间表集合数据
     *
     * @param jsonStr 新的推送时间表集合
     * @return 新旧推送时间表集合数据是否相同
     */
    public boolean replacePushTimeSetsJson(String jsonStr) {
        // Compares raw text, so "[]" and "[ ]" count as different even though they parse the same;
        // true means nothing changed.
        boolean unchanged = pushTimeSetsJson.equals(jsonStr);
        pushTimeSetsJson = jsonStr;
        return unchanged;
    }

    //------------消息缓存处理----------------------------

    public int getMsgCacheNum() {
        return msgCacheNum;
    }

    public void setMsgCacheNum(int msgCacheNum) {
        this.msgCacheNum = msgCacheNum;
    }

    //-------------静默时间处理-------------------------

    /**
     * 获取静默时间
     */
    public SlientTimeSet getSlientTimeSet() {
        JSONObject json = null;
        try {
            // Invalid text leaves json null, which fromJson turns into a null result.
            json = new JSONObject(slientTimeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SlientTimeSet.fromJson(json);
    }

    /**
     * 替换静默时间表数据
     *
     * @param jsonStr 新的静默时间表数据
     */
    public void setSlientTimeJson(String jsonStr) {
        this.slientTimeJson = jsonStr;
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.putOpt("pkgName", pkgName);
            json.putOpt("appid", appid);
            json.putOpt("did", did);
            // The stored texts are parsed back so the output nests a real array and object rather
            // than quoted strings. If either fails to parse, the error is logged and the object
            // keeps only the keys put before the failure.
            json.putOpt("pushTimeSets", new JSONArray(pushTimeSetsJson));

            json.putOpt("msgCacheNum", msgCacheNum);
            json.putOpt("slientTime", new JSONObject(slientTimeJson));
        } catch (Exception e) {
            PushLog.logErrorThrowable("ClientItem", "toJson | error", e);
        }
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        // Only appid, did and pkgName decide equality, and two nulls count as equal. Schedule,
        // cache count and silent time are ignored, so an updated item still matches its older copy
        // in a list or set.
        if (this != obj) {
            if (!(obj instanceof ClientItem)) {
                return false;
            } else {
                ClientItem other = (ClientItem) obj;
                if (this.appid != null ? this.appid.equals(other.appid) : other.appid == null) {
                    if (this.did != null ? this.did.equals(other.did) : other.did == null) {
                        return this.pkgName != null ? this.pkgName.equals(other.pkgName)
                                : other.pkgName == null;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with multiplier 31, so equal items always have
        // equal hash codes.
        int result = this.pkgName != null ? this.pkgName.hashCode() : 0;
        result = 31 * result + (this.appid != null ? this.appid.hashCode() : 0);
        result = 31 * result + (this.did != null ? this.did.hashCode() : 0);
        return result;
    }
}
