package com.iflytek.pushclient.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.data.PushMessage;

/**
 * Shows a push in the app it is for. The SHOW intent carries the message (PushMessage JSON), the
 * package and class of the push service, and whether it came in silent time; a tap or a dismissal
 * goes back to that service with the message, its appId and msgId.
 */
public class PushNotificationManager {

    public static void sendNotify(Context context, Intent intent) {
        String json = intent.getStringExtra(PushConstants.EXTRA_MESSAGE);
        PushMessage message = PushMessage.parser(json);
        // A message that does not parse shows nothing.
        if (null == message) {
            return;
        }
        Notification notification = NotificationBuilderManager.getNotificationBuilder(context,
                message.getNotificationBuilderId()).construct(context, message.getTitle(), message.getContent());
        // Applied after the builder, so custom builders are silenced as well: no sound, vibration
        // or lights.
        if (intent.getBooleanExtra(PushConstants.EXTRA_IS_SLIENT_MSG, false)) {
            notification.defaults = 0;
            notification.sound = null;
            notification.vibrate = null;
            notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;
        }
        // Derived from the msgId, so the same msgId replaces its notification, and different
        // msgIds may share an id. It is also the PendingIntent request code, keeping each
        // notification's intents apart.
        int id = message.getMsgId().hashCode();
        notification.contentIntent = serviceIntent(context, intent, PushConstants.ACTION_NOTIFICATION_CLICK, json, message, id);
        notification.deleteIntent = serviceIntent(context, intent, PushConstants.ACTION_NOTIFICATION_DELETE, json, message, id);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(PushConstants.NOTIFICATION_TAG, id, notification);
    }

    private static PendingIntent serviceIntent(Context context, Intent show, String action, String json,
            PushMessage message, int id) {
        Intent intent = new Intent(action);
        // Goes to the push service named in the SHOW intent, which may belong to another package.
        intent.setClassName(show.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME),
                show.getStringExtra(PushConstants.EXTRA_CLASS_NAME));
        intent.putExtra(PushConstants.EXTRA_MESSAGE, json);
        intent.putExtra(PushConstants.EXTRA_APPID, message.getAppId());
        intent.putExtra(PushConstants.EXTRA_MSG_ID, message.getMsgId());
        // FLAG_UPDATE_CURRENT puts this message's extras into an existing PendingIntent with the
        // same id and action.
        return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
