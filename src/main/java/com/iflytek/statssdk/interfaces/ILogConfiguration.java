/*
 * Declares the setters a caller uses to configure log uploading: the app's identity, which server
 * to reach and how (proxy, retries), how much data may be sent, required parameters, and options
 * per named log.
 */
package com.iflytek.statssdk.interfaces;

import com.iflytek.statssdk.entity.options.LogOptions;

import java.util.HashMap;

public interface ILogConfiguration {

    void setAppId(String appId);

    void setVersionName(String versionName);

    void setChannelId(String channelId);

    /**
     * 设置上传服务器地址
     *
     * @param url 上传服务器地址
     */
    void setServerUrl(String url);

    void setTestServerUrl(String url);

    void addLogOptions(String name, LogOptions options);

    void setMaxDataTraffic(int trafficToday);

    void setRequiredParams(HashMap<String, String> params);

    /**
     * 设置代理服务器
     */
    void setProxyServer(String host, int port, String authorization);

    void setRetryPolicy(int retryTimeS,
                        int retryCount);
}
