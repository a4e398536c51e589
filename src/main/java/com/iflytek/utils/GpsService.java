/*
 * Runs a repeating location request while the service is started, and stores each successful fix.
 * onStartCommand schedules a Timer task that posts message 1 to a Handler created in onCreate,
 * first after 1 s and then every 10 s. The handler runs regetLocation on the thread that ran
 * onCreate, and regetLocation starts a new MyLocation with the shared callback. A non-null fix is
 * saved through LocationInfoUtil, and a failure shows a dialog that can open the app's system
 * settings. onDestroy cancels the timer, which stops further requests.
 */
package com.iflytek.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.iflytek.bean.LocationInfo;
import com.iflytek.location.ILocationCallback;
import com.iflytek.location.MyLocation;
import com.iflytek.nationaimovie.R;
import com.iflytek.view.BaseDialog;
import com.iflytek.view.CommonDialog;

import java.util.Timer;
import java.util.TimerTask;

public class GpsService extends Service {
    /**
     * Replaced on every start, because a cancelled Timer cannot schedule again.
     */
    private  Timer timer;
    /**
     * Static and reassigned by each onCreate. The timer thread sends through it to get work back
     * onto the thread that ran onCreate.
     */
    private static Handler handler;
    /**
     * Created on the first failure and reused for later failures.
     */
    private CommonDialog dialog;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // true makes the timer thread a daemon, so it does not keep the process alive.
        timer = new Timer(true);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Log.d("time","gps正在定位");
                        regetLocation();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    private  class myTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, and the message hands the location request to the
            // handler's thread.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
    // 服务启动
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces the task of an earlier start, so one task repeats.
        timer.cancel();
        // Scheduling on the cancelled timer would throw IllegalStateException, so a fresh Timer is
        // needed here.
        timer = new Timer(true);
        myTimerTask timerTask = new myTimerTask();
        //schedule(TimerTask task, long delay, long period)
        //delay：首次执行前的延迟时间   period：执行任务的时间间隔
        timer.schedule(timerTask,1000,10000);
        return super.onStartCommand(intent, flags, startId);
    }

    // 服务销毁
    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void regetLocation(){
        // Each tick creates a new MyLocation bound to the same callback field.
        MyLocation location = new MyLocation(getApplicationContext(),callback);
        location.startLocation();
    }
    private ILocationCallback callback = new ILocationCallback() {
        @Override
        public void isLocationFailed(int errorCode) {
            LogUtil.getInstance().i("定位失败ILocationCallback");
            showPermissionDialog();
        }

        @Override
        public void isLocationComplete(AMapLocation location) {
            if (location != null) {
                LogUtil.getInstance().i("定位成功ILocationCallback");
                LocationInfo info = new LocationInfo();
                info.setAddress(location.getCity());
                // Coordinates are stored as text by appending "", so a latitude of 31.8 becomes
                // "31.8".
                info.setGetlatitude(location.getLatitude() + "");
                info.setLongitude(location.getLongitude() + "");
                LocationInfoUtil.saveLocationData(info);
            }
        }
    };

    private void showPermissionDialog(){
        if (dialog == null) {
            dialog = new CommonDialog(getApplicationContext(), R.style.Theme_dialog, "定位失败，请检查您的网络连接或者权限！");
        }
        // The callback is set again on every failure; agree closes the dialog before opening the
        // app's settings page.
        dialog.setCallBack(new BaseDialog.DialogCallback() {
            @Override
            public void cancel() {
                dialog.cancel();
            }

            @Override
            public void agree() {
                dialog.cancel();
                IntentUtil.toSysSetting(getApplicationContext(),getApplicationContext().getPackageName());
            }
        });
        // Skipped while Util.isFastDoubleClick reports true or the dialog is already showing.
        if (!Util.isFastDoubleClick()&&!dialog.isShowing()) {
            dialog.show();
        }
    }
}
