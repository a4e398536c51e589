/*
 * Turns each start intent that carries a "content" extra into a notification that opens
 * MainActivity when tapped. onStartCommand passes the title and content extras to start, which
 * builds and posts the notification. START_NOT_STICKY keeps the system from restarting the service
 * with a null intent after killing it.
 */
package com.iflytek.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.iflytek.MainActivity;
import com.iflytek.nationaimovie.R;

public class PushService extends Service {

    /**
     * Static counter shared by every instance. Each notification takes the next id, so new ones
     * appear beside earlier ones instead of replacing them.
     */
    static int notificationId = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A push message handed on by PushMessageReceiver, with its title and content.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent && intent.hasExtra("content")) {
            start(intent.getStringExtra("title"), intent.getStringExtra("content"));
        }
        return START_NOT_STICKY;
    }

    public void start(String title, String content) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifiIntent = new Intent(this, MainActivity.class);
        // Intent.FILL_IN_PACKAGE (16) is passed as the PendingIntent flags value.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notifiIntent, Intent.FILL_IN_PACKAGE);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.aimovie_launcher_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{0, 300})
                .build();
        // Tapping the notification dismisses it; the assignment replaces any flags the builder had
        // set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Pre-increment: starting from 0, the first notification gets id 1.
        manager.notify(++notificationId, notification);

    }
}
