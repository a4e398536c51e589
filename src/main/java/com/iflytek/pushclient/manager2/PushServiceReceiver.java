/*
 * Receives boot, connectivity and notification-show broadcasts: the first two start PushService
 * with ACTION_START, and the show broadcast is handed whole to the notification manager.
 */
package com.iflytek.pushclient.manager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.notification.PushNotificationManager;

/**
 * This class defines the common {@link BroadcastReceiver}. Notes:
 * <p>
 * Receiver : receives the event notified by framework.
 * </p>
 * 
 */

public class PushServiceReceiver extends BroadcastReceiver {

    private final String tag = "PushServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        String action = intent.getAction();

        // Boot and connectivity both map to ACTION_START, which PushService handles like a
        // connectivity change and acts on only in its main instance.
        if (PushConstants.ACTION_BOOT_COMPLETED.equals(action) || PushConstants.ACTION_CONNECTIVITY_CHANGE.equals(action)) {
            // 1.设备启动完成，连接网络变化等 情况下，starting PushService
            startPushService(context, PushConstants.ACTION_START);
        } else if (PushConstants.ACTION_NOTIFICATION_SHOW.equals(action)) {
            // 消息展示
            showNotification(context, intent);
        }
    }

    /**
     * 启动PushService单例
     * 
     * @param context
     *            启动者Context
     * @param action
     *            启动类型
     */
    private void startPushService(Context context, String action) {
        try {
            // The intent carries the action and names PushService explicitly; a failure to start
            // is logged and swallowed so this method does not throw.
            Intent serviceIntent = new Intent(action);
            serviceIntent.setClass(context, PushService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {
            PushLog.logWarnThrowable(tag, "startPushService | error", e);
        }
    }

	/**
	 * 发送通知
	 * @param context
	 * @param intent
	 */
    private void showNotification(Context context, Intent intent) {

        // The whole broadcast intent is passed on, so the manager reads its extras directly.
        PushNotificationManager.sendNotify(context, intent);
    }
}
