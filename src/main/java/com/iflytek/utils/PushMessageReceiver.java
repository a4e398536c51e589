/*
 * Receives push SDK callbacks for the app. Only onMessage does more than log: it turns the custom
 * content bytes into text and starts PushService with the app name as the title.
 */
package com.iflytek.utils;

import android.content.Context;
import android.content.Intent;

import com.iflytek.nationaimovie.R;
import com.iflytek.pushclient.PushReceiver;

import java.io.UnsupportedEncodingException;

/**
 * The app's receiver of the push SDK: a pass-through message is shown by PushService as a
 * notification; binding, state, tags and notification taps are logged.
 */
public class PushMessageReceiver extends PushReceiver {

    @Override
    protected void onMessage(Context context, String message, byte[] customContentString) {
        // Content stays empty when the bytes are null or cannot be decoded, so PushService is
        // still started.
        String content = "";
        try {
            content = null == customContentString ? "" : new String(customContentString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.getInstance().i("push message " + message + ": " + e);
        }
        // The message argument is only logged; the service receives just the decoded custom
        // content.
        LogUtil.getInstance().i("push message " + message + ": " + content);
        Intent intent = new Intent(context, PushService.class);
        // The title comes from the app name resource, not from the push payload.
        intent.putExtra("title", context.getString(R.string.app_name));
        intent.putExtra("content", content);
        context.startService(intent);
    }

    @Override
    protected void onClickNotification(Context context, String msgId, String title, String content,
            String customContentString) {
        LogUtil.getInstance().i("push notification clicked " + msgId + ": " + title + " " + content);
    }

    @Override
    protected void onBind(Context context, String did, String appId, int errorCode) {
        // Bind, unbind and tag results only log their errorCode, and nothing is retried here.
        LogUtil.getInstance().i("push bind " + appId + " did " + did + " errorCode " + errorCode);
    }

    @Override
    protected void onUnBind(Context context, String did, String appId, int errorCode) {
        LogUtil.getInstance().i("push unbind " + appId + " did " + did + " errorCode " + errorCode);
    }

    @Override
    protected void onStateChanged(Context context, int state) {
        LogUtil.getInstance().i("push state " + state);
    }

    @Override
    protected void onTags(Context context, String operation, String tags, int errorCode) {
        LogUtil.getInstance().i("push tags " + operation + " " + tags + " errorCode " + errorCode);
    }
}
