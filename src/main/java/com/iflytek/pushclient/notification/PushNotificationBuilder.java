package com.iflytek.pushclient.notification;

import android.app.Notification;
import android.content.Context;

import java.io.Serializable;

/**
 * Builds the notification of a push. The app sets its own with PushManager.setNotificationBuilder
 * (kept serialized, by id); without one, BasicPushNotificationBuilder is used.
 */
public abstract class PushNotificationBuilder implements Serializable {

    /**
     * Called for each push with its title and content. Subclasses are stored serialized, so their
     * fields must be serializable too.
     */
    public abstract Notification construct(Context context, String title, String content);
}
