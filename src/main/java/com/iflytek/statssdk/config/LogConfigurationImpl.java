/*
 * Implements `ILogConfiguration` by checking a few inputs and forwarding each setting to
 * process-wide holders: `UrlConfig`, the `AppEnvironment` instance, `LogConfigController` and
 * `BasicNetwork`. An empty URL, app id, channel id or proxy host throws a `RuntimeException`
 * instead of being stored. The class keeps no state of its own, so every call changes shared
 * settings.
 */
package com.iflytek.statssdk.config;

import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.UrlConfig;
import com.iflytek.statssdk.network.BasicNetwork;
import com.iflytek.statssdk.network.ProxyConfig;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.interfaces.ILogConfiguration;

import java.util.HashMap;

public final class LogConfigurationImpl implements ILogConfiguration {

    @Override
    public final void setRequiredParams(HashMap<String, String> params) {
        // The map is forwarded with no null or empty check here.
        UrlConfig.addExtraParams(params);
    }

    @Override
    public final void setServerUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("server url cannot be empty");
        }

        UrlConfig.setBaseUrl(url);
    }

    @Override
    public final void setTestServerUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("test server url cannot be empty");
        }
        UrlConfig.setTestLogUrl(url);
    }

    @Override
    public final void setAppId(String appId) {
        if (StringUtils.isEmpty(appId)) {
            throw new RuntimeException("appId cannot be empty");
        }
        AppEnvironment.getInstance().setAppId(appId);
    }

    @Override
    public final void setChannelId(String channelId) {
        if (StringUtils.isEmpty(channelId)) {
            throw new RuntimeException("channelId cannot be empty");
        }
        AppEnvironment.getInstance().setChannel(channelId);
    }

    @Override
    public final void addLogOptions(String logName, LogOptions logOptions) {
        // If this runs before `LogConfigController.init`, options for the ten real-time log names
        // are replaced when `init` builds the log structures.
        LogConfigController.putLogOptions(logName, logOptions);
    }

    @Override
    public final void setMaxDataTraffic(int maxDataTraffic) {
        LogConfigController.setMaxDataTraffic(maxDataTraffic);
    }

    @Override
    public final void setProxyServer(String host, int port, String authorization) {
        if (StringUtils.isEmpty(host)) {
            throw new RuntimeException("proxy host cannot be empty");
        }
        // Only the host is checked; port and authorization go to `ProxyConfig` as given.
        ProxyConfig proxyConfig = new ProxyConfig(host, port, authorization);
        BasicNetwork.setProxy(proxyConfig);
    }

    @Override
    public final void setRetryPolicy(int retryTimeS, int retryCount) {
        LogConfigController.setRetryPolicy(retryTimeS, retryCount);
    }

    @Override
    public final void setVersionName(String versionName) {
        // Unlike the other string setters, the version name is not checked for emptiness.
        AppEnvironment.getInstance().setAppVersion(versionName);
    }

}
