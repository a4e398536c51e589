/*
 * Background service that, when created, schedules a repeating wake-up alarm broadcasting
 * REFRESH_LOCATION_ACTION to GDRefreshLocationReciver, so that each delivery triggers one location
 * fix. It offers no binding.
 */
package com.iflytek.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.utils.LogUtil;

/**
 * 后台定位服务
 */
public class GDLocationService extends Service {

    private static int location_time;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        location_time=30;
        try {

            AlarmManager am;
            am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            Intent notificationIntent= new Intent(getApplicationContext(),GDRefreshLocationReciver.class);
            notificationIntent.setAction(GDRefreshLocationReciver.REFRESH_LOCATION_ACTION);
            // Request code 0 and the same explicit intent make this match any PendingIntent made
            // by an earlier onCreate, so the cancel below removes that earlier alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //防止alarm定时器的叠加
            am.cancel(broadcast);

            // The first alarm is due at once, then one every location_time * 1000 = 30000 ms,
            // which the inexact alarm lets the system shift.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(), location_time*1000,
                    broadcast);

        }catch(Exception e){
            LogUtil.getInstance().i("执行定位服务器异常="+e.getMessage());
        }
    }
}
