package com.iflytek;

import android.app.Application;
import android.content.Context;

public class UIAplication extends Application {

    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }
}
