/*
 * Keeps the static upload endpoints and a shared map of extra parameters for the stats SDK.
 * getUploadUrl picks an endpoint from a task type code and sends every task to the drip test
 * address while debug logging is enabled. setBaseUrl and setTestLogUrl overwrite the stored
 * release and test addresses. AppEnvironment fills the extra-parameter map with device
 * identifiers, and its static accessors are synchronized on the class.
 */
package com.iflytek.statssdk.env;

import android.text.TextUtils;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口地址配置
 *
 */
public final class UrlConfig {
    //测试数据地址
    private static String dripDataUrl = "http://test.stats.example/drip-data-service/do";
    //上传地址
    private static String primaryUrl = "http://d.upload.example/do";
    private static String backupUrl = "http://l1.upload.example/do";
    private static String fallbackUrl = "http://l2.upload.example/do";
    //日志服务器地址
    private static String testLogUrl = "http://test.stats.example/log";
    private static String logUrl = "http://log.stats.example/do";
    /**
     * 扩展参数，存放IMEI等动态信息
     */
    private static Map<String, String> extraParams = new HashMap<String, String>();

    public static String getLogUrl() {
        // When debug logging is enabled, the test log address is returned instead of the release
        // one.
        return DebugLog.isDebugEnabled() ? testLogUrl : logUrl;
    }

    /**
     * 获取不同接口信息的地址
     *
     * @param taskType 任务名称
     * @param isBackup 主要是针对 1002 的, true 取备份地址， false 取主要地址
     * @return 接口地址url
     */
    public static String getUploadUrl(String taskType, boolean isBackup) {
        // Example: in release, task 1002 with isBackup false gets fallbackUrl and with isBackup
        // true gets backupUrl. Task codes not listed also get fallbackUrl, while in debug every
        // task gets dripDataUrl.
        String url = dripDataUrl;
        if (!DebugLog.isDebugEnabled()) {
            if (TextUtils.equals(taskType, "1017")) {
                url = primaryUrl;
            } else if (TextUtils.equals(taskType, "1018") || (TextUtils.equals(
                    taskType, "1002") && isBackup)) {
                url = backupUrl;
            } else if (TextUtils.equals(taskType, "1002") && !isBackup) {
                url = fallbackUrl;
            } else if (TextUtils.equals(taskType, "9003")) {
                url = logUrl;
            } else {
                url = fallbackUrl;
            }
        }
        return url;
    }

    /**
     * 设置域名地址
     *
     * @param domainUrl 地址
     */
    public static void setBaseUrl(String domainUrl) {
        if (!StringUtils.isEmpty(domainUrl)) {
            // One domain replaces all four release endpoints, so task routing no longer changes
            // the address. Empty input is ignored.
            primaryUrl = domainUrl;
            backupUrl = domainUrl;
            fallbackUrl = domainUrl;
            logUrl = domainUrl;
        }
    }

    /**
     * 设置测试日志的地址
     *
     * @param urlLog 地址
     */
    public static void setTestLogUrl(String urlLog) {
        if (!StringUtils.isEmpty(urlLog)) {
            // Both test addresses are replaced together, so debug uploads and the test log go to
            // the same place.
            dripDataUrl = urlLog;
            testLogUrl = urlLog;
        }
    }

    /**
     * 获取：扩展参数，存放IMEI等动态信息.
     *
     * @return 扩展参数
     */
    public static synchronized Map<String, String> getExtraParams() {
        // Returns the shared map itself, so entries added later are visible through the returned
        // reference.
        return extraParams;
    }

    /**
     * 添加扩展参数到：动态参数
     *
     * @param extraParams 扩展参数
     */
    public static synchronized void addExtraParams(Map<String, String> extraParams) {
        if (extraParams != null && !extraParams.isEmpty()) {
            UrlConfig.extraParams.putAll(extraParams);
        }
    }

    /**
     * 添加扩展参数到:动态参数
     *
     * @param key   key
     * @param value value
     */
    public static synchronized void addExtraParam(String key, String value) {
        // Empty keys and null values are dropped, and an existing key is overwritten with the new
        // value.
        if (!StringUtils.isEmpty(key) && value != null) {
            UrlConfig.extraParams.put(key, value);
        }
    }

    /**
     * 根据不同的任务返回不同的actionName
     *
     * @param task  task名称
     * @return actionName
     * */
    public static String getActionName(String task) {
        // Task codes not listed here give null.
        String actionName = null;
        if (TextUtils.equals("1017",task)){
            actionName = "anonlogin";
        } else if (TextUtils.equals("1018",task)){
            actionName = "active";
        } else if(TextUtils.equals("1002",task)) {
            actionName = "uplog";
        } else if (TextUtils.equals("9003",task)){
            actionName = "upmd";
        }
        return actionName;
}
}
