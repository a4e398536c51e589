/*
 * Keeps the application context in a static field at launch, starts the stats logger with this
 * object as its callback, and starts push work.
 */
package com.iflytek;

import android.app.Application;
import android.content.Context;

import com.iflytek.pushclient.PushManager;
import com.iflytek.statssdk.Logger;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.utils.LogUtil;

public class UIAplication extends Application implements IStatsDataInterface {

    /**
     * Set only in onCreate, so it is null until the Application is created; it holds the
     * application context, never an activity.
     */
    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        Logger.init(mAppContext, this);
        PushManager.startWork(mAppContext);
    }

    @Override
    public boolean isActiveLogRealTime() {
        return false;
    }

    @Override
    public void onUid(String uid) {
        LogUtil.getInstance().i("stats uid: " + uid);
    }

    @Override
    public void onLoggerInitCompleted() {
        LogUtil.getInstance().i("stats ready");
    }
}
