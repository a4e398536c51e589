/*
 * Static entry points an app calls to drive the push client. Almost every method checks its
 * arguments, packs them into an Intent that carries a method name and extras, and broadcasts it,
 * so the real work is done by whatever receives those actions. startWork must run first in a
 * process: it starts PushService, stores the app id in the static APPID and in settings, and sends
 * the bind request. The tag, push-time, silent-time and acknowledgement calls all return early
 * while APPID is empty. Shared settings hold the device ids, the first-bind flag and the last
 * preset tags that PushReceiver compares against, and most calls log failures rather than throw
 * them.
 */
package com.iflytek.pushclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.pushclient.internal.config.ConfigManager;
import com.iflytek.pushclient.connection.ReconnectionManager;
import com.iflytek.pushclient.manager.ClientManager;
import com.iflytek.pushclient.manager.PushController;
import com.iflytek.pushclient.manager.TagRequest;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.StringUtils;
import com.iflytek.pushclient.util.Utility;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.manager2.PushService;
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
        // Both a context and a non-empty app id are required; when either is missing nothing
        // changes, including APPID.
        if (null == context || TextUtils.isEmpty(appId)) {
            PushLog.logWarn("PushManager", "appId | context is null");
            return;
        }
        // APPID lives only in this static field for the life of the process. The tag, push-time,
        // silent-time and acknowledgement methods read it and return early while it is empty, so
        // startWork has to run before them.
        APPID = appId;

        // Reuses the settings singleton when it already exists and builds it from the context only
        // otherwise; saveAppId and cleanCaches follow the same pattern.
        PushSettings settings =
                null != PushSettings.getInstance() ? PushSettings.getInstance()
                        : PushSettings.getInstance(context);
        // forceBind stays true until PushReceiver.handleBind stores "success" under the first-bind
        // key after a bind with error code 0. Every startWork before the first successful bind
        // therefore asks for a forced bind, and later calls do not.
        boolean forceBind =
                TextUtils.isEmpty(settings.getString(InternalConstant.SETTING_1ST_BIND_AFTER_INSTALL,
                        ""));

        try {
            // The service is started before the bind broadcast is sent. If starting it fails,
            // startPushService catches the error, so the broadcast is still attempted.
            startPushService(context);
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_bind");
            intent.putExtra("appId", appId);
            intent.putExtra("forceBind", forceBind);
            intent.putExtra("pkgName", context.getPackageName());
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that
            // are in the stopped state; the other requests set it for the same reason.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The app id is saved, and ClientManager told about any change, before the bind
            // broadcast goes out, so the old id is handled first.
            saveAppId(context, appId);
            context.sendBroadcast(intent);
            PushLog.logDebug("PushManager", "startWork && sendBroadCast done");
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "startWork", e);
        }
    }

    /**
     * Start Work
     * 
     * @param context
     */
    public final static void startWork(Context context) {
        if (null == context) {
            PushLog.logWarn("PushManager", "startWork | context is null");
            return;
        }
        // The id comes from Utility.getAppKey. If it is empty, the two-argument overload logs and
        // returns, leaving APPID empty.
        APPID = Utility.getAppKey(context);
        startWork(context, APPID);
    }

    /**
     * 启动Pushservice
     * 
     * @param context
     */
    private static void startPushService(Context context) {
        try {
            PushLog.logDebug("PushManager", "startPushService");
            Intent intent = new Intent();
            // An explicit intent that names PushService in this app, so no action lookup is
            // involved.
            intent.setClass(context, PushService.class);
            context.startService(intent);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "startPushService error", e);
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
                null != PushSettings.getInstance() ? PushSettings.getInstance()
                        : PushSettings.getInstance(context);
        // The previous id is read from the plain "appId" key, which cleanCaches blanks. After
        // cleanCaches the old id reads as "", so the next startWork reports a change from "" even
        // when the app id is the same.
        oldAppId = settings.getString("appId", "");
        // Only a different id is written and reported; repeating startWork with the same id leaves
        // settings and ClientManager untouched.
        if (!StringUtils.equals(oldAppId, appId)) {
            settings.setString("appId", appId);
            ClientManager.getInstance(context).onAppIdChanged(oldAppId);
        }
    }

    /**
     * Stop Work
     * 
     * @param context
     */
    public final static void stopWork(Context context) {
        if (null == context) {
            PushLog.logWarn("PushManager", "startWork | context is null");
            return;
        }
        PushLog.logDebug("PushManager", "stopWork");
        try {
            // Unbinding only sends a request naming this package; it neither stops PushService nor
            // clears APPID.
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_unbind");
            intent.putExtra("pkgName", context.getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "stopWork", e);
        }
    }

    /**
     * Push is enabled
     * 
     * @param context
     * @return
     */
    public static boolean isPushEnabled(Context context) {
        // Reports whether the service is running, not whether a bind has succeeded.
        return Utility.isPushServiceRunning(context);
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
        // Each part is zero-padded to two digits, so (9, 5, 22, 0) becomes "09:05" to "22:00".
        // Out-of-range values are not checked here; setSlientTime leaves that to
        // SlientTimeSet.isValid.
        setSlientTime(context, new SlientTimeSet(String.format("%02d:%02d", starthour, startminute),
                String.format("%02d:%02d", endhour, endminute)));
    }

    /**
     * 设置PUSH自定义通知
     * 
     * @param context
     * @param notificationBuilder
     */
    public static void setNotificationBuilder(Context context,
            PushNotificationBuilder notificationBuilder) {
        // Delegates to setDefaultNotificationBuilder, which registers the builder under id 0.
        setDefaultNotificationBuilder(context, notificationBuilder);
    }

    /**
     * 获取PUSH RESOURCE 版本号
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // An existing config instance is preferred; one is created from the context only when none
        // exists yet.
        ConfigManager config = ConfigManager.peekInstance();

        if (null == config) {
            config = ConfigManager.getInstance(context);
        }

        // While the config or its client parameters are not loaded, an empty string is returned
        // rather than null.
        if (null == config.getConfig() || null == config.getConfig().getClientParams()) {
            return "";
        }

        String version = config.getConfig().getClientParams().getVersion();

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

        // Builder id 0 is the default slot.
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
        // A null context or builder is ignored without any log entry.
        if (null == context || null == notificationBuilder) {
            return;
        }
        try {
            // Unlike the other requests, this one uses its own BIND_SYNC action and is limited by
            // setPackage to this app, so only this package's receivers get the builder object
            // carried as an extra.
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
            PushLog.logErrorThrowable("PushManager", "stopWork", e);
        }
    }

    /**
     * 页面恢复时调用
     * 
     * @param context
     */
    public static void onResume(Context context) {
        PushLog.logDebug("PushManager", "handleOnResume");

        // Forwards the lifecycle call to FlowerCollector before telling the push side about the
        // resume.
        FlowerCollector.onResume(context);

        try {
            // This broadcast carries only the method name; unlike the other requests it has no
            // package name and no stopped-package flag.
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_onresume");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "startWork", e);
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        // Tags must be non-empty and match TagRequest.TAG_REGEX as a whole, because String.matches
        // needs the full string to match.
        if (TextUtils.isEmpty(tags)) {
            PushLog.logError("PushManager", "tag must not be empty");
            return;
        }

        if (!tags.matches(TagRequest.TAG_REGEX)) {
            PushLog.logError("PushManager", "tag format illegal");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
            return;
        }
        try {
            // Sent as a SET command on USER_DEFINED tags; appendTags and delTags differ only in
            // the command constant they pass.
            sendTagsRequest(context, APPID, PushConstants.TAGS_CMD_SET, tags, TagRequest.TagType.USER_DEFINED);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "setTags", e);
        }
    }

    /**
     * 删除所有标签.
     * 
     * @param context
     */
    public static void delAllTags(Context context) {
        if (null == context) {
            PushLog.logError("PushManager", "context is null");
            return;
        }
        PushLog.logTrace("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
            return;
        }
        try {
            // Clearing is sent as a SET with empty content, which skips the empty and format
            // checks that setTags applies.
            sendTagsRequest(context, APPID, PushConstants.TAGS_CMD_SET, "", TagRequest.TagType.USER_DEFINED);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "setTags", e);
        }
    }

    /**
     * Shared sender for the user tag requests. The tag type travels as its enum name and the
     * command as an int, together with the app id and package name.
     */
    private static void sendTagsRequest(Context context, String appId, int cmd, String tags,
            TagRequest.TagType tagType) {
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(tags)) {
            PushLog.logError("PushManager", "tag must not be empty");
            return;
        }

        if (!tags.matches(TagRequest.TAG_REGEX)) {
            PushLog.logError("PushManager", "tag format illegal");
            return;
        }

        PushLog.logTrace("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
            return;
        }
        try {
            sendTagsRequest(context, APPID, PushConstants.TAGS_CMD_APPEND, tags, TagRequest.TagType.USER_DEFINED);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "appendTags", e);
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(tags)) {
            PushLog.logError("PushManager", "tag must not be empty");
            return;
        }

        if (!tags.matches(TagRequest.TAG_REGEX)) {
            PushLog.logError("PushManager", "tag format illegal");
            return;
        }

        PushLog.logTrace("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
            return;
        }
        try {
            sendTagsRequest(context, APPID, PushConstants.TAGS_CMD_DEL, tags, TagRequest.TagType.USER_DEFINED);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "delTags", e);
        }
    }

    private static void setPresetTag(Context context, String tagKey, String tagVal) {
        // Starts from the full device-info JSON built by TagRequest. The copy stored under
        // SETTING_BASIC_PRESET_TAGS is written by PushReceiver after a successful basic-preset
        // update.
        JSONObject deviceInfo = TagRequest.buildDeviceInfo(context);
        String lastDeviceInfo =
                PushSettings.getInstance(context).getString(
                        InternalConstant.SETTING_BASIC_PRESET_TAGS, "");
        // When the device info equals the stored copy it is not resent, and only the single key
        // goes out, for example {"installChannel":"store1"}. Otherwise the whole device info plus
        // that key is sent.
        if (lastDeviceInfo.equals(deviceInfo.toString())) {
            deviceInfo = new JSONObject();
        }
        if (!TextUtils.isEmpty(APPID)) {
            try {
                // putOpt adds the pair because neither name nor value is null here, so an empty
                // value is still sent as "".
                deviceInfo.putOpt(tagKey, tagVal);
                sendTagsRequest(context, APPID, PushConstants.TAGS_CMD_SET, deviceInfo.toString(), TagRequest.TagType.PRESET);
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        // An empty or null channel becomes "" and is sent as an empty value. Anything else must be
        // 1 to 40 ASCII letters, digits, underscores or CJK ideographs in U+4E00 to U+9FA5.
        if (TextUtils.isEmpty(installChannel)) {
            installChannel = "";
        } else if (!installChannel.matches("[a-zA-Z0-9_\u4e00-\u9fa5]{1,40}")) {
            PushLog.logError("PushManager", "tag format illegal");
            return;
        }

        PushLog.logTrace("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        // Same rule as setInstallChannel: empty becomes "", anything else must be 1 to 40 of the
        // allowed characters.
        if (TextUtils.isEmpty(gameServer)) {
            gameServer = "";
        } else if (!gameServer.matches("[a-zA-Z0-9_\u4e00-\u9fa5]{1,40}")) {
            PushLog.logError("PushManager", "tag format illegal");
            return;
        }

        PushLog.logTrace("PushManager", "");

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
            return;
        }
        setPresetTag(context, "gameServer", gameServer);
    }

    /**
     * msg_cache_num is passed through unchanged; setPushTime has already rejected values below -1.
     */
    private static void sendPushTime(Context context, String appId, String pushTimeSet,
            int msgCacheNum) {
        Intent intent = new Intent(InternalConstant.ACTION_METHOD);
        intent.putExtra(InternalConstant.METHOD, "method_pushtime");
        intent.putExtra("pushtime_set", pushTimeSet);
        intent.putExtra("msg_cache_num", msgCacheNum);
        intent.putExtra("appId", appId);
        intent.putExtra("pkgName", context.getPackageName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * The silent window goes out as JSON text, "{}" when setSlientTime was given null.
     */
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        // -1 is the lowest accepted cache count; 0 and any positive count pass.
        if (cachedMsgNum < -1) {
            PushLog.logError("PushManager", "cachedMsgNum is invalid");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
            return;
        }

        PushLog.logTrace("PushManager", "");

        JSONArray jsonArray = new JSONArray();
        // A null or empty list sends "[]".
        if (null != timeSets && timeSets.size() != 0) {
            List<Integer> daySets = new ArrayList<>();
            for (PushTimeSet pushTimeSet : timeSets) {
                if (pushTimeSet.isValid()) {
                    // Only the first valid entry for each day is kept, and later entries for the
                    // same day are dropped without a log. For example, entries for day 1, day 1
                    // and day 3 give a two-element array.
                    if (!daySets.contains(pushTimeSet.getDay())) {
                        jsonArray.put(pushTimeSet.toJson());
                        daySets.add(pushTimeSet.getDay());
                    }
                } else {
                    // One invalid entry aborts the whole call, so nothing is sent even if the
                    // other entries were valid.
                    PushLog.logError("PushManager", "invalid push time " + pushTimeSet.toJson().toString());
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is null");
            return;
        }

        // A null time set is allowed and is sent as an empty JSON object; a non-null one must pass
        // isValid.
        if (null != slientTimeSet && !slientTimeSet.isValid()) {
            PushLog.logError("PushManager", "invalid slient time " + slientTimeSet.toJson().toString());
            return;
        }

        PushLog.logTrace("PushManager", "");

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
            PushLog.logError("PushManager", "context is null");
            return null;
        }

        String deviceId = null;
        // Returns null while the settings singleton has not been created, because this method
        // never creates it.
        if (null != PushSettings.getInstance()) {
            // While setDeviceId holds a non-empty id, the id saved under the VDID key is returned
            // instead of the one under the DID key.
            if (!TextUtils.isEmpty(PushConstants.deviceId)) {
                deviceId = PushSettings.getInstance().getString(InternalConstant.SETTING_VDID, null);
            } else {
                deviceId = PushSettings.getInstance().getString(InternalConstant.SETTING_DID, null);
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
            PushLog.logError("PushManager", "context is null");
            return;
        }

        // Context, msgId, APPID and msgType must all be present. The broadcast carries no package
        // name.
        if (TextUtils.isEmpty(msgId)) {
            PushLog.logError("PushManager", "msgId is empty");
            return;
        }

        if (TextUtils.isEmpty(APPID)) {
            PushLog.logError("PushManager", "appId is empty");
            return;
        }

        if (TextUtils.isEmpty(msgType)) {
            PushLog.logError("PushManager", "msgType is empty");
            return;
        }

        PushLog.logTrace("PushManager", "");

        try {
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_msgack");
            intent.putExtra("appId", APPID);
            intent.putExtra("msgId", msgId);
            intent.putExtra("msgType", msgType);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "stopWork", e);
        }
    }

    /**
     * setHeartRateInterval
     * 
     * @param heartRateInterval
     */
    private static void setHeartRateInterval(int heartRateInterval) {
        // Writes straight into the static ReconnectionManager.baseIntervalSeconds with no range
        // check.
        ReconnectionManager.baseIntervalSeconds = heartRateInterval;
    }

    /**
     * setHeartRateInterval
     * 
     * @param heartRateInterval
     */
    public static void setHeartRate(int heartbeatInterval, int heartRateInterval, Context context) {
        // The second argument is applied unconditionally. The first reaches PushController only
        // when positive, so 0 or a negative value keeps the current heartbeat interval.
        setHeartRateInterval(heartRateInterval);
        if (heartbeatInterval > 0) {
            PushController.getInstance(context).setHeartbeatInterval(heartbeatInterval);
        }
    }

    /**
     * Set debug is enable
     * 
     * @param isDebug
     */
    public static void setDebugEnable(boolean isDebug) {
        PushLog.setDebug(isDebug);
    }

    /**
     * Breakdown
     * 
     * @param context
     */
    public static void breakDown(Context context) {
        if (null == context) {
            PushLog.logWarn("PushManager", "breakDown | context is null");
            return;
        }
        PushLog.logDebug("PushManager", "breakDown");
        try {
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            // Sends a method_break request with the package name; nothing local is reset.
            intent.putExtra(InternalConstant.METHOD, "method_break");
            intent.putExtra("pkgName", context.getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            PushLog.logErrorThrowable("PushManager", "stopWork", e);
        }
    }

    /**
     * Set deviceId
     * 
     * @param deviceId
     */
    public static void setDeviceId(String deviceId) {
        // Makes getDid read the VDID key while the id is non-empty; null or "" switches it back to
        // the DID key.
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
                    null != PushSettings.getInstance() ? PushSettings.getInstance()
                            : PushSettings.getInstance(context);
            // Blanks the device id, session id, app id and client list keys. It leaves VDID, the
            // first-bind flag, the preset tags and the static APPID untouched.
            settings.setString(InternalConstant.SETTING_DID, "");
            settings.setString(InternalConstant.SETTING_SID, "");
            settings.setString("appId", "");
            settings.setString(InternalConstant.SETTING_CLIENTS, "");
            PushLog.logDebug("PushManager", "cleanCaches successed");
        } catch (Exception e) {
            PushLog.logWarn("PushManager", "cleanCaches failed");
        }
    }
}
