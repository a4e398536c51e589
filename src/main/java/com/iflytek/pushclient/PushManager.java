package com.iflytek.pushclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.pushclient.internal.config.ConfigManager;
import com.iflytek.pushclient.core.heartbeat.HeartbeatConfig;
import com.iflytek.pushclient.core.engine.ClientRegistry;
import com.iflytek.pushclient.core.engine.HeartbeatController;
import com.iflytek.pushclient.core.engine.TagHelper;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.StringUtil;
import com.iflytek.pushclient.util.PushUtil;
import com.iflytek.pushclient.util.Logger;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.manager.PushService;
import com.iflytek.pushclient.notification.NotificationBuilder;
import com.iflytek.pushclient.notification.PushNotificationBuilder;
import com.iflytek.sunflower.FlowerCollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * PushManager
 */
public final class PushManager {

    /**
     * App ID
     */
    public static String APPID = "";

    /**
     * Start Work
     * 
     * @param context
     * @param appId
     */
    @SuppressLint("InlinedApi")
    public final static void startWork(Context context, String appId) {
        if (null == context || TextUtils.isEmpty(appId)) {
            Logger.warn("PushManager", "appId | context is null");
            return;
        }
        APPID = appId;

        PushSettings settings =
                null != PushSettings.getCachedInstance() ? PushSettings.getCachedInstance()
                        : PushSettings.getInstance(context);
        boolean forceBind =
                TextUtils.isEmpty(settings.getString2(InternalConstant.SETTING_1ST_BIND_AFTER_INSTALL,
                        ""));

        try {
            startPushService(context);
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_bind");
            intent.putExtra("appId", appId);
            intent.putExtra("forceBind", forceBind);
            intent.putExtra("pkgName", context.getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            saveAppId(context, appId);
            context.sendBroadcast(intent);
            Logger.info("PushManager", "startWork && sendBroadCast done");
        } catch (Exception e) {
            Logger.exception("PushManager", "startWork", e);
        }
    }

    /**
     * Start Work
     * 
     * @param context
     */
    public final static void startWork(Context context) {
        if (null == context) {
            Logger.warn("PushManager", "startWork | context is null");
            return;
        }
        APPID = PushUtil.getAppId(context);
        startWork(context, APPID);
    }

    /**
     * 启动Pushservice
     * 
     * @param context
     */
    private static void startPushService(Context context) {
        try {
            Logger.debug("PushManager", "startPushService");
            Intent intent = new Intent();
            intent.setClass(context, PushService.class);
            context.startService(intent);
        } catch (Exception e) {
            Logger.exception("PushManager", "startPushService error", e);
        }
    }

    /**
     * 保存当前APPID，APPID变更时通知旧APPID
     * 
     * @param context
     * @param appId
     */
    private static void saveAppId(Context context, String appId) {
        String oldAppId;
        PushSettings settings =
                null != PushSettings.getCachedInstance() ? PushSettings.getCachedInstance()
                        : PushSettings.getInstance(context);
        oldAppId = settings.getString2("appId", "");
        if (!StringUtil.isEqual(oldAppId, appId)) {
            settings.putString("appId", appId);
            ClientRegistry.getInstance(context).onAppIdChanged(oldAppId);
        }
    }

    /**
     * Stop Work
     * 
     * @param context
     */
    public final static void stopWork(Context context) {
        if (null == context) {
            Logger.warn("PushManager", "startWork | context is null");
            return;
        }
        Logger.debug("PushManager", "stopWork");
        try {
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_unbind");
            intent.putExtra("pkgName", context.getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.exception("PushManager", "stopWork", e);
        }
    }

    /**
     * Push is enabled
     * 
     * @param context
     * @return
     */
    public static boolean isPushEnabled(Context context) {
        return PushUtil.isPushEnabled(context);
    }

    /**
     * 设置静默时间
     * 
     * @param context
     * @param starthour
     * @param startminute
     * @param endhour
     * @param endminute
     */
    public static void setNoDisturbMode(Context context, int starthour, int startminute,
            int endhour, int endminute) {

    }

    /**
     * 设置PUSH自定义通知
     * 
     * @param context
     * @param notificationBuilder
     */
    public static void setNotificationBuilder(Context context,
            NotificationBuilder notificationBuilder) {

    }

    /**
     * 获取PUSH RESOURCE 版本号
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        ConfigManager config = ConfigManager.getCachedInstance();

        if (null == config) {
            config = ConfigManager.getInstance(context);
        }

        if (null == config.getPushConfig() || null == config.getPushConfig().getResourceInfo()) {
            return "";
        }

        String version = config.getPushConfig().getResourceInfo().getVersion();

        return version;
    }

    /**
     * Set default notification builder.
     * 
     * @param context
     * @param notificationBuilder
     */
    public static void setDefaultNotificationBuilder(final Context context,
            PushNotificationBuilder notificationBuilder) {

        setNotificationBuilder(context, 0, notificationBuilder);
    }

    /**
     * 设置PUSH自定义通知
     * 
     * @param context
     * @param notificationBuilder
     */
    public static void setNotificationBuilder(Context context, int builderId,
            PushNotificationBuilder notificationBuilder) {
        if (null == context || null == notificationBuilder) {
            return;
        }
        try {
            Intent intent = new Intent("com.iflytek.pushclient.action.BIND_SYNC");
            intent.putExtra(InternalConstant.METHOD,
                    "setNotificationBuilder");
            intent.putExtra("pushNotificationBuilder", notificationBuilder);
            intent.putExtra("pkgName", context.getPackageName());
            intent.putExtra("notificationBuilderId", builderId);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.exception("PushManager", "stopWork", e);
        }
    }

    /**
     * 页面恢复时调用
     * 
     * @param context
     */
    public static void onResume(Context context) {
        Logger.debug("PushManager", "handleOnResume");

        FlowerCollector.onResume(context);

        try {
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_onresume");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.exception("PushManager", "startWork", e);
        }

    }

    /**
     * 页面暂停时调用
     * 
     * @param context
     */
    public static void onPause(Context context) {
        FlowerCollector.onPause(context);
    }

    ///////////////////////////////// 标签功能 start
    ///////////////////////////////////////////////

    /**
     * 实现功能：设置标签
     * 
     * @param context
     * @param tags
     */
    public static void setTags(Context context, String tags) {

        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(tags)) {
            Logger.error("PushManager", "tag must not be empty");
            return;
        }

        if (!tags.matches(TagHelper.TAG_REGEX)) {
            Logger.error("PushManager", "tag format illegal");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }
        try {
            sendTagsRequest(context, APPID, 1, tags, TagHelper.TagType.USER_DEFINED);
        } catch (Exception e) {
            Logger.exception("PushManager", "setTags", e);
        }
    }

    /**
     * 删除所有标签.
     * 
     * @param context
     */
    public static void delAllTags(Context context) {
        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }
        Logger.verbose("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }
        try {
            sendTagsRequest(context, APPID, 1, "", TagHelper.TagType.USER_DEFINED);
        } catch (Exception e) {
            Logger.exception("PushManager", "setTags", e);
        }
    }

    private static void sendTagsRequest(Context context, String appId, int cmd, String tags,
            TagHelper.TagType tagType) {
        Intent intent = new Intent(InternalConstant.ACTION_METHOD);
        intent.putExtra(InternalConstant.METHOD, "method_tags");
        intent.putExtra("tags_type", tagType.name());
        intent.putExtra("tags_cmd", cmd);
        intent.putExtra("tags_content", tags);
        intent.putExtra("appId", appId);
        intent.putExtra("pkgName", context.getPackageName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * 实现功能：追加标签
     * 
     * @param context
     * @param tags
     */
    public static void appendTags(Context context, String tags) {

        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(tags)) {
            Logger.error("PushManager", "tag must not be empty");
            return;
        }

        if (!tags.matches(TagHelper.TAG_REGEX)) {
            Logger.error("PushManager", "tag format illegal");
            return;
        }

        Logger.verbose("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }
        try {
            sendTagsRequest(context, APPID, 3, tags, TagHelper.TagType.USER_DEFINED);
        } catch (Exception e) {
            Logger.exception("PushManager", "appendTags", e);
        }
    }

    /**
     * 实现功能：删除指定标签
     * 
     * @param context
     * @param tags
     */
    public static void delTags(Context context, String tags) {

        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(tags)) {
            Logger.error("PushManager", "tag must not be empty");
            return;
        }

        if (!tags.matches(TagHelper.TAG_REGEX)) {
            Logger.error("PushManager", "tag format illegal");
            return;
        }

        Logger.verbose("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }
        try {
            sendTagsRequest(context, APPID, 2, tags, TagHelper.TagType.USER_DEFINED);
        } catch (Exception e) {
            Logger.exception("PushManager", "delTags", e);
        }
    }

    private static void setPresetTag(Context context, String tagKey, String tagVal) {
        JSONObject deviceInfo = TagHelper.buildDeviceInfo(context);
        String lastDeviceInfo =
                PushSettings.getInstance(context).getString2(
                        InternalConstant.SETTING_BASIC_PRESET_TAGS, "");
        if (lastDeviceInfo.equals(deviceInfo.toString())) {
            deviceInfo = new JSONObject();
        }
        if (!TextUtils.isEmpty(APPID)) {
            try {
                deviceInfo.putOpt(tagKey, tagVal);
                sendTagsRequest(context, APPID, 1, deviceInfo.toString(), TagHelper.TagType.PRESET);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 实现功能：设置安装渠道
     * 
     * @param context
     * @param installChannel
     */
    public static void setInstallChannel(Context context, String installChannel) {
        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(installChannel)) {
            installChannel = "";
        } else if (!installChannel.matches("[a-zA-Z0-9_\u4e00-\u9fa5]{1,40}")) {
            Logger.error("PushManager", "tag format illegal");
            return;
        }

        Logger.verbose("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }
        setPresetTag(context, "installChannel", installChannel);
    }

    /**
     * 实现功能：设置游戏服
     * 
     * @param context
     * @param gameServer
     */
    public static void setGameServer(Context context, String gameServer) {
        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(gameServer)) {
            gameServer = "";
        } else if (!gameServer.matches("[a-zA-Z0-9_\u4e00-\u9fa5]{1,40}")) {
            Logger.error("PushManager", "tag format illegal");
            return;
        }

        Logger.verbose("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }
        setPresetTag(context, "gameServer", gameServer);
    }

    private static void sendPushTime(Context context, String appId, String pushTimeSet,
            int msg_cache_num) {
        Intent intent = new Intent(InternalConstant.ACTION_METHOD);
        intent.putExtra(InternalConstant.METHOD, "method_pushtime");
        intent.putExtra("pushtime_set", pushTimeSet);
        intent.putExtra("msg_cache_num", msg_cache_num);
        intent.putExtra("appId", appId);
        intent.putExtra("pkgName", context.getPackageName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    private static void sendSlientTime(Context context, String appId, String slientTime) {
        Intent intent = new Intent(InternalConstant.ACTION_METHOD);
        intent.putExtra(InternalConstant.METHOD, "method_slient_time");
        intent.putExtra("slient_time", slientTime);
        intent.putExtra("appId", appId);
        intent.putExtra("pkgName", context.getPackageName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Set push time
     * 
     * @param context
     * @param timeSets
     */
    public static void setPushTime(Context context, List<PushTimeSet> timeSets,
            int cachedMsgNum) {
        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (cachedMsgNum < -1) {
            Logger.error("PushManager", "cachedMsgNum is invalid");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }

        Logger.verbose("PushManager", "");

        JSONArray jsonArray = new JSONArray();
        if (null != timeSets && timeSets.size() != 0) {
            List<Integer> daySets = new ArrayList<>();
            for (PushTimeSet pushTimeSet : timeSets) {
                if (pushTimeSet.isValid()) {
                    if (!daySets.contains(pushTimeSet.getDay())) {
                        jsonArray.put(pushTimeSet.toJson());
                        daySets.add(pushTimeSet.getDay());
                    }
                } else {
                    Logger.error("PushManager", "invalid push time " + pushTimeSet.toJson().toString());
                    return;
                }
            }
        }

        sendPushTime(context, APPID, jsonArray.toString(), cachedMsgNum);
    }

    /**
     * Set slient time
     * 
     * @param context
     * @param slientTimeSet
     */
    public static void setSlientTime(Context context, SlientTimeSet slientTimeSet) {
        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is null");
            return;
        }

        if (null != slientTimeSet && !slientTimeSet.isValid()) {
            Logger.error("PushManager", "invalid slient time " + slientTimeSet.toJson().toString());
            return;
        }

        Logger.verbose("PushManager", "");

        JSONObject content = new JSONObject();
        if (null != slientTimeSet) {
            content = slientTimeSet.toJson();
        }

        sendSlientTime(context, APPID, content.toString());
    }

    /**
     * 获取devicie id
     * 
     * @param context
     */
    public static String getDid(Context context) {
        if (null == context) {
            Logger.error("PushManager", "context is null");
            return null;
        }

        String deviceId = null;
        if (null != PushSettings.getCachedInstance()) {
            if (!TextUtils.isEmpty(PushConstants.deviceId)) {
                deviceId = PushSettings.getCachedInstance().getString(InternalConstant.SETTING_VDID);
            } else {
                deviceId = PushSettings.getCachedInstance().getString(InternalConstant.SETTING_DID);
            }
        }
        return deviceId;
    }

    /**
     * Send acknawledgement
     * 
     * @param context
     * @param msgId
     */
    public static void sendAcknowledgement(Context context, String msgId, String msgType) {
        if (null == context) {
            Logger.error("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(msgId)) {
            Logger.error("PushManager", "msgId is empty");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            Logger.error("PushManager", "appId is empty");
            return;
        }

        if (TextUtils.isEmpty(msgType)) {
            Logger.error("PushManager", "msgType is empty");
            return;
        }

        Logger.verbose("PushManager", "");

        try {
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_msgack");
            intent.putExtra("appId", APPID);
            intent.putExtra("msgId", msgId);
            intent.putExtra("msgType", msgType);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.exception("PushManager", "stopWork", e);
        }
    }

    /**
     * setHeartRateInterval
     * 
     * @param heartRateInterval
     */
    private static void setHeartRateInterval(int heartRateInterval) {
        HeartbeatConfig.heartRateInterval = heartRateInterval;
    }

    /**
     * setHeartRateInterval
     * 
     * @param heartRateInterval
     */
    public static void setHeartRate(int src, int heartRateInterval, Context context) {
        setHeartRateInterval(heartRateInterval);
        if (src > 0) {
            HeartbeatController.getInstance(context).setHeartRate(src);
        }
    }

    /**
     * Set debug is enable
     * 
     * @param isDebug
     */
    public static void setDebugEnable(boolean isDebug) {
        Logger.setDebugEnable(isDebug);
    }

    /**
     * Breakdown
     * 
     * @param context
     */
    public static void breakDown(Context context) {
        if (null == context) {
            Logger.warn("PushManager", "breakDown | context is null");
            return;
        }
        Logger.debug("PushManager", "breakDown");
        try {
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_break");
            intent.putExtra("pkgName", context.getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.exception("PushManager", "stopWork", e);
        }
    }

    /**
     * Set deviceId
     * 
     * @param deviceId
     */
    public static void setDeviceId(String deviceId) {
        PushConstants.deviceId = deviceId;
    }

    /**
     * Clean caches
     * 
     * @param context
     */
    public static void cleanCaches(Context context) {
        try {
            PushSettings settings =
                    null != PushSettings.getCachedInstance() ? PushSettings.getCachedInstance()
                            : PushSettings.getInstance(context);
            settings.saveString(InternalConstant.SETTING_DID, "");
            settings.saveString(InternalConstant.SETTING_SID, "");
            settings.saveString(InternalConstant.SETTING_APPID, "");
            settings.saveString(InternalConstant.SETTING_CLIENTS, "");
            Logger.debug("PushManager", "cleanCaches successed");
        } catch (Exception e) {
            Logger.warn("PushManager", "cleanCaches failed");
        }
    }
}
