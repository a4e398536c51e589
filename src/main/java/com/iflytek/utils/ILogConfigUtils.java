package com.iflytek.utils;

import android.content.Context;

import com.iflytek.nationaimovie.R;
import com.iflytek.statssdk.interfaces.ILogConfig;
import com.iflytek.statssdk.interfaces.ILogConfiguration;

/**
 * Supplies the stats SDK with the app id and version name from string resources and with the
 * channel name from ChannelCache. The first ChannelCache use here runs its APK scan.
 */
public class ILogConfigUtils implements ILogConfig {
    @Override
    public void initConfig(Context context, ILogConfiguration iLogConfiguration) {
        iLogConfiguration.setAppId(context.getResources().getString(R.string.AppId));
        iLogConfiguration.setChannelId(ChannelCache.init(context).getChannelName());
        iLogConfiguration.setVersionName(context.getResources().getString(R.string.app_version));
    }
}
