/*
 * Abstract broadcast receiver that apps extend to get push results. onReceive sorts incoming
 * intents by action into message, bind/unbind/state, notification-click and tag handlers, which
 * unpack extras and call the matching abstract callback. It also keeps two shared settings in
 * step. After a successful bind it records the first-bind flag that PushManager.startWork turns
 * into forceBind, and after a successful basic-preset tag update it stores the tags that later
 * binds compare against. onReceive is final, so subclasses implement only the callbacks.
 */
package com.iflytek.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.pushclient.manager.TagRequest;
import com.iflytek.pushclient.manager.TagRequest.TagType;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.data.PushMessage;

public abstract class PushReceiver extends BroadcastReceiver {
    
    /**
     * Actions other than the four checked below are ignored without logging.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent == null) {
            PushLog.logDebug("PushReceiver", "onReceive | intent is null");
            return;
        }
        String action = intent.getAction();

        if ("com.iflytek.pushclient.action.MESSAGE".equals(action)) {
            handleMessage(context, intent);
        } else if ("com.iflytek.pushclient.action.RECEIVE".equals(action)) {
            handleBind(context, intent);
        } else if ("com.iflytek.pushclient.action.notification.CLICK".equals(action)) {
            handleNotificationClick(context, intent);
        } else if ("com.iflytek.pushclient.action.TAGS".equals(action)) {
            handleTags(context, intent);
        }
    }

    /**
     * handleMessage
     * 
     * @param context
     * @param intent
     */
    private void handleMessage(Context context, Intent intent) {
        String msgId = intent.getStringExtra("msgId");

        byte[] msgContent = intent.getByteArrayExtra("msgContent");
        PushLog.logDebug("PushReceiver", "handleMessage | msgId = " + msgId);
        // Only msgId is checked, so msgContent may still be null when it reaches onMessage.
        if (TextUtils.isEmpty(msgId)) {
            PushLog.logDebug("PushReceiver", "handleMessage | msgId is null");
            return;
        }

        onMessage(context, msgId, msgContent);
    }

    /**
     * sendPresetTagsIfChanged
     * 
     * @param context
     * @param appId
     */
    private void sendPresetTagsIfChanged(Context context, String appId) {
        // The current device info is compared as JSON text with the copy stored after the last
        // successful basic-preset update, and a set request goes out only when they differ. The
        // first bind after install, or after any device-info change, sends one; other binds send
        // nothing.
        String newPresetTags = TagRequest.buildDeviceInfo(context).toString();
        String oldPresetTags =
                PushSettings.getInstance(context).getString(InternalConstant.SETTING_BASIC_PRESET_TAGS, "");
        PushLog.logDebug("PushReceiver", "newPresetTags: " + newPresetTags + " oldPresetTags: "
                + oldPresetTags);
        if (!oldPresetTags.equals(newPresetTags)) {
            Intent intent = new Intent(InternalConstant.ACTION_METHOD);
            intent.putExtra(InternalConstant.METHOD, "method_tags");
            intent.putExtra("tags_cmd", PushConstants.TAGS_CMD_SET);
            intent.putExtra("tags_content", newPresetTags);
            intent.putExtra("tags_type", TagType.BASIC_PRESET.name());
            intent.putExtra("appId", appId);
            intent.putExtra("pkgName", context.getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        }
    }

    /**
     * handleTags
     * 
     * @param context
     * @param intent
     */
    private void handleTags(Context context, Intent intent) {
        // valueOf throws when the type extra is null or not a TagType name, and nothing here
        // catches it.
        TagType tagType =
                TagType.valueOf(intent.getStringExtra("tags_type"));
        String tags = intent.getStringExtra("tags_content");
        int tagCmd = intent.getIntExtra("tags_cmd", 0);
        int errorCode = intent.getIntExtra("errorCode", 0);

        // A successful BASIC_PRESET reply is stored instead of being passed to the app. Failed
        // basic-preset replies and all other tag types go to onTags.
        if (errorCode == 0 && TagType.BASIC_PRESET == tagType) {
            PushSettings.getInstance(context).setString(InternalConstant.SETTING_BASIC_PRESET_TAGS,
                    tags);
        } else {
            // tagCmd indexes PushConstants.TAGS_OPERATIONS directly, so it must lie within that
            // array; a missing extra reads as 0.
            onTags(context, PushConstants.TAGS_OPERATIONS[tagCmd], tags, errorCode);
        }
    }

    /**
     * handleBind
     * 
     * @param context
     * @param intent
     */
    private void handleBind(Context context, Intent intent) {
        String method = intent.getStringExtra(InternalConstant.METHOD);
        if ("method_state_changed".equals(method)) {
            // State changes arrive on the same action as bind results and are told apart by the
            // method extra; a missing state reads as 1001.
            int state =
                    intent.getIntExtra("method_state", 1001);
            onStateChanged(context, state);
        } else {
            String did = intent.getStringExtra("did");

            String appId = intent.getStringExtra("appId");

            // A missing error code reads as -1, so only an explicit 0 counts as success.
            int errorCode = intent.getIntExtra("errorCode", -1);

            PushLog.logDebug("PushReceiver", "handleBind | did = " + did + ", appId = " + appId
                    + ", errorCode = " + errorCode + ", method = " + method);
            if ("method_bind".equals(method)) {
                // Preset tags are checked before the app's onBind runs, and they are sent whatever
                // the bind error code is.
                sendPresetTagsIfChanged(context, appId);
                onBind(context, did, appId, errorCode);
                // The first-bind flag is written only after onBind returns and only on success;
                // from then on PushManager.startWork sends forceBind false.
                if (errorCode == 0) {
                    PushSettings.getInstance(context).setString(
                            InternalConstant.SETTING_1ST_BIND_AFTER_INSTALL, "success");
                }
            } else if ("method_unbind".equals(method)) {
                onUnBind(context, did, appId, errorCode);
            } else {
                PushLog.logDebug("PushReceiver", "handleBind | no handle");
            }
        }
    }

    /**
     * handelNotificationClick
     * 
     * @param context
     * @param intent
     */
    private void handleNotificationClick(Context context, Intent intent) {
        String msg = intent.getStringExtra("message");
        String appId = intent.getStringExtra("appId");

        String msgId = intent.getStringExtra("msgId");

        // If PushMessage.parser returns null, click handling ends with no callback.
        PushMessage msgObj = PushMessage.parser(msg);

        if (msgObj == null) {
            PushLog.logDebug("PushReceiver", "handelNotificationClick | msg is null!");
            return;
        }

        // The callback gets the msgId parsed from the message body; the msgId extra is only
        // logged.
        PushLog.logDebug("PushReceiver", "handelNotificationClick | msg = " + msg + ", appId = " + appId
                + ", msgId = " + msgId + "," + "content = " + msgObj.getContent()
                + ", extraContent = " + msgObj.getExtraContent());

        // 通知点击回调
        onClickNotification(context, msgObj.getMsgId(), msgObj.getTitle(),
                msgObj.getContent(), msgObj.getExtraContent());
    }

    /**
     * 接收通知点击信息
     * 
     * @param context
     * @param msgId 消息id
     * @param title 消息标题
     * @param content 消息内容
     * @param customContentString 自定义内容
     */
    protected abstract void onClickNotification(final Context context, String msgId,
            String title, String content, String customContentString);

    /**
     * 接收透传消息
     * 
     * @param context
     * @param msgId 消息id
     * @param msgContent 消息内容
     */
    protected abstract void onMessage(final Context context, String msgId,
            byte[] msgContent);

    /**
     * Receive bind state.
     * 
     * @param context
     * @param did 终端推送id
     * @param appId
     * @param errorCode 状态码
     */
    protected abstract void onBind(final Context context, String did, String appId,
            int errorCode);

    /**
     * Receive unbind state.
     * 
     * @param context
     * @param did 终端推送id
     * @param appId
     * @param errorCode 状态码
     */
    protected abstract void onUnBind(final Context context, String did, String appId,
            int errorCode);

    /**
     * onStateChanged
     * 
     * @param context
     * @param state
     */
    protected abstract void onStateChanged(final Context context, int state);

    /**
     * BindTags
     * 
     * @param context
     * @param operation
     * @param tags
     * @param errorCode
     */
    protected abstract void onTags(final Context context, String operation, String tags,
            int errorCode);
}
