/*
 * Exposes one shared `LogConfig` through static methods and applies server control lists to it.
 * `init` must run first: it creates the `"config"` store, builds the log structures, seeds default
 * options for `monitorlog` and `statlog`, then replays the saved control list without saving it
 * again. `updateLogOptions` routes each `ParamConf` by type. Type "1" with code `log_global`
 * overwrites global numbers; any other type "1" code is grouped into `groupedParams`; type "2"
 * rebuilds one log's options from `switch`, `importance` and `timely`. Most other methods forward
 * to the config.
 */
package com.iflytek.statssdk.config;

import android.util.Pair;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.storage.core.store.ConfigStore;
import com.iflytek.statssdk.storage.core.LogStorageManager;
import com.iflytek.statssdk.storage.strategy.ImportanceStrategy;
import com.iflytek.statssdk.upload.TimelyStrategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LogConfigController {

    /**
     * Created when the class loads, so the getters return `LogConfig` defaults even before `init`.
     */
    private static LogConfig config = new LogConfig();

    /**
     * Maps type, then group code, then entry key to entry value; only `storeGroupedParams` writes
     * it.
     */
    private static Map<String, Map<String, Map<String, String>>> groupedParams = new HashMap<>();

    /**
     * Assigned only in `init`, so `updateLogOptions` with `needSave` true needs `init` to have run
     * first.
     */
    private static ConfigStore configStore;

    public static void init() {
        configStore = new ConfigStore("config");
        LogStorageManager.getInstance().register(configStore);
        config.initLogStructures();
        // These defaults apply only when no options exist yet. Options added for `monitorlog`
        // before `init` survive, because `initLogStructures` does not write options for this name.
        if (config.getLogOptions("monitorlog") == null) {
            LogOptions options = new LogOptions.Builder()
                .setLogSwitch(LogOptions.LOG_SWITCH_OFF)
                .setImportanceStrategy(ImportanceStrategy.SECONDARY_IMPORTANT)
                .setTimelyStrategy(TimelyStrategy.REAL_TIME)
                .build();
            config.putLogOptions("monitorlog", options);
        }
        if (config.getLogOptions("statlog") == null) {
            LogOptions options = new LogOptions.Builder()
                .build();
            config.putLogOptions("statlog", options);
        }
        // Passes false so that replaying the stored list does not clear and rewrite the store it
        // was just read from.
        updateLogOptions(configStore.load(), false);
    }

    public static int getMaxMemoryNum() {
        return config.getMaxMemoryNum();
    }

    public static int getMaxNum() {
        return config.getMaxNum();
    }

    public static int getMaxNumLimit() {
        return config.getMaxNumLimit();
    }

    public static int getTriggerUploadNum() {
        return config.getTriggerUploadNum();
    }

    public static long getUploadInterval() {
        return config.getUploadInterval();
    }

    public static long getConnectTimeout() {
        return config.getConnectTimeout();
    }

    public static long getRetryInterval() {
        return config.getRetryInterval();
    }

    public static LogStructure getLogStructure(String logName) {
        return config.getLogStructure(logName);
    }

    public static LogStructure getOrCreateLogStructure(String logName, boolean isReportZip) {
        return config.getOrCreateLogStructure(logName,isReportZip);
    }

    static void putLogOptions(String logName, LogOptions logOptions) {
        config.putLogOptions(logName, logOptions);
    }

    /**
     * Never returns null: an unknown name gets a default-built options object, which is stored so
     * later calls return that same object.
     */
    public static LogOptions getLogOptions(String logName) {
        LogOptions options = config.getLogOptions(logName);
        if (options == null) {
            options = new LogOptions.Builder().build();
            config.putLogOptions(logName, options);
        }
        return options;
    }

    /**
     * Holds the class lock for the whole update; the getters take no lock.
     */
    public static synchronized void updateLogOptions(List<ActiveProtos.ParamConf> paramConfs, boolean needSave) {
        if(DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogConfigurationController", "updateLogOptions()");
        }
        if (paramConfs != null&&!paramConfs.isEmpty()) {

            for (ActiveProtos.ParamConf paramConf : paramConfs) {
                String controlType = paramConf.type;
                String controlcode = paramConf.code;
                List<CommonProtos.Entry> entries = Arrays.asList(paramConf.ctrls);
                if ("1".equals(controlType)) {
                    if ("log_global".equals(controlcode)) {
                        if(DebugLog.isDebugEnabled()) {
                            DebugLog.debug("LogConfigurationController", "processLogGlobalConfig()");
                        }
                        for (CommonProtos.Entry entry : entries) {
                            config.applyConfig(entry.key, entry.value);
                        }
                    } else {
                        storeGroupedParams(controlType, controlcode, entries);
                    }
                } else if ("2".equals(controlType)) {
                    if(DebugLog.isDebugEnabled()) {
                        DebugLog.debug("LogConfigurationController", "processControlCodeConfig(), controlCode is " + controlcode);
                    }
                    // These values are used when a key is absent. An entry whose value is not an
                    // integer is skipped by the empty catch, e.g. `switch="1"` with `timely="x"`
                    // gives switch 1, importance 0 and timely 0.
                    int importance = 0;
                    int timely = 0;
                    int logswitch = -1;
                    for (CommonProtos.Entry entry : entries) {
                        try {
                            String k = entry.key;
                            int v = Integer.parseInt(entry.value);
                            if ("switch".equals(k)) {
                                logswitch = v;
                            } else if ("importance".equals(k)) {
                                importance = v;
                            } else if ("timely".equals(k)) {
                                timely = v;
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Starts from the current options for this code (or a fresh default from
                    // `getLogOptions`) and calls all three setters every time, with the defaults
                    // above for any key that was missing.
                    LogOptions options = getLogOptions(controlcode).newBuilder()
                            .setLogSwitch(logswitch)
                            .setImportanceStrategy(importance)
                            .setTimelyStrategy(timely)
                            .build();
                    config.putLogOptions(controlcode, options);
                }
            }
            // Clears the store before saving, so only the latest full list is kept; a null or
            // empty list skips this branch and the stored list stays.
            if (needSave) {
                configStore.clear();
                configStore.save(paramConfs);
            }
        } else {
            if(DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogConfigurationController", "updateLogOptions()，configs is null!");
            }
        }
    }

    private synchronized static void storeGroupedParams(String type, String groupCode, List<CommonProtos.Entry> entries) {
        Map<String, Map<String, String>> map = groupedParams.get(type);
        if (map == null) {
            map = new HashMap<String, Map<String, String>>();
            groupedParams.put(type, map);
        }
        String key = groupCode;
        // An empty group code falls back to the type as the key, e.g. type "1" with code "" is
        // stored under "1".
        if (StringUtils.isEmpty(key)) {
            key = type;
        }
        // A fresh map replaces any earlier group with the same key, and a duplicate entry key
        // keeps its last value.
        Map<String, String> innerMap = new HashMap<String, String>();
        for (CommonProtos.Entry entry : entries) {
            innerMap.put(entry.key, entry.value);
        }
        map.put(key, innerMap);
    }

    /**
     * Package-private and reached through `LogConfigurationImpl`.
     */
    static void setMaxDataTraffic(int maxDataTraffic) {
        config.setMaxDataTraffic(maxDataTraffic);
    }

    public static int getMaxDataTraffic() {
        return config.getMaxDataTraffic();
    }

    public static long getShortInterval() {
        return config.getShortInterval();
    }

    public static long getMediumInterval() {
        return config.getMediumInterval();
    }

    public static long getLongInterval() {
        return config.getLongInterval();
    }

    public static long getTimingStorageInterval() {
        return config.getTimingStorageInterval();
    }

    public static int getUploadCapacity() {
        return config.getUploadCapacity();
    }

    public static long getRetentionInterval() {
        return config.getRetentionInterval();
    }

    public static double getSampleRate() {
        return config.getSampleRate();
    }

    public static long getLimitUploadInterval() {
        return config.getLimitUploadInterval();
    }

    static void setRetryPolicy(int retryTimeS, int retryCount) {
        config.setRetryPolicy(retryTimeS, retryCount);
    }

    public static Pair<Long, Integer> getRetryPolicy() {
        return config.getRetryPolicy();
    }

    /**
     * Returns `LogConfig`'s fixed count, not the count that `setRetryPolicy` stores in the retry
     * policy.
     */
    public static int getRetryCount() {
        return config.getRetryCount();
    }

    public static long getExpireInterval() {
        return config.getExpireInterval();
    }

    public static long getFlushInterval() {
        return config.getFlushInterval();
    }

}
