/*
 * Stores push notification builders by integer id: each is Java-serialized, Base64-encoded without
 * line breaks and saved in PushSettings under KEY plus the id. Reading reverses this, and falls
 * back to the id-0 builder, then to a new BasicPushNotificationBuilder.
 */
package com.iflytek.pushclient.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's notification builders by id (0 is the default), kept serialized in PushSettings.
 */
public class NotificationBuilderManager {

    /**
     * The id is appended in decimal, so the builder for id 3 lives under this prefix followed by
     * "3".
     */
    private static final String KEY = "com.iflytek.pushclient.notification_builder_";

    public static void setDefaultNotificationBuilder(Context context, PushNotificationBuilder builder) {
        setNotificationBuilder(context, 0, builder);
    }

    public static void setNotificationBuilder(Context context, int builderId, PushNotificationBuilder builder) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // This fails unless the builder and everything it references are serializable; the
            // failure is only logged, and any value saved earlier for the id stays.
            out.writeObject(builder);
            out.close();
            PushSettings.getInstance(context).setString(KEY + builderId,
                    Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            PushLog.logErrorThrowable("NotificationBuilderManager", "setNotificationBuilder", e);
        }
    }

    /**
     * The builder kept for the id, else the default one set, else BasicPushNotificationBuilder.
     */
    public static PushNotificationBuilder getNotificationBuilder(Context context, int builderId) {
        PushNotificationBuilder builder = read(context, builderId);
        // Only a nonzero id falls back, so id 0 is not read twice; for example, id 5 with nothing
        // stored tries 5, then 0, then the basic builder.
        if (null == builder && builderId != 0) {
            builder = read(context, 0);
        }
        return null == builder ? new BasicPushNotificationBuilder() : builder;
    }

    private static PushNotificationBuilder read(Context context, int builderId) {
        String stored = PushSettings.getInstance(context).getString(KEY + builderId, null);
        // With a null default, an absent key and an empty string both count as unset.
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            return (PushNotificationBuilder) in.readObject();
        } catch (Exception e) {
            PushLog.logErrorThrowable("NotificationBuilderManager", "getNotificationBuilder", e);
            return null;
        }
    }
}
