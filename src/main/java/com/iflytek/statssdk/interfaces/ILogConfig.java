package com.iflytek.statssdk.interfaces;

import android.content.Context;

/**
 * 应用对SDK的配置，类名由meta-data LogConfiguration给出，SDK初始化时创建并调用
 */
public interface ILogConfig {

    /**
     * The implementation sets its values on the configuration object passed in.
     */
    void initConfig(Context context, ILogConfiguration configuration);
}
