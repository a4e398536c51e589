package com.iflytek.pushclient.notification;

import android.app.Notification;
import android.content.Context;

/**
 * The default builder: the app's icon, the title and the content, with the default sound,
 * vibration and light, cancelled when tapped.
 */
public class BasicPushNotificationBuilder extends PushNotificationBuilder {

    @Override
    public Notification construct(Context context, String title, String content) {
        // DEFAULT_ALL turns on sound, vibration and lights; PushNotificationManager clears them
        // again for silent-time pushes.
        return new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();
    }
}
