/*
 * Holds the SDK's tunable logging numbers, most of them times in milliseconds, and two maps keyed
 * by log name: `LogStructure` values filled by `initLogStructures` and `LogOptions` values created
 * on demand. `applyConfig` overwrites eight of the numeric fields from string key/value pairs, and
 * any value that fails to parse leaves the current number in place. The class has no locking of
 * its own, so callers that share one instance must coordinate access themselves.
 */
package com.iflytek.statssdk.config;

import android.util.Pair;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.upload.TimelyStrategy;

import java.util.HashMap;
import java.util.Map;

final class LogConfig {

    /**
     * Defaults are 60 000 ms (1 minute), 1 800 000 ms (30 minutes) and 21 600 000 ms (6 hours);
     * this class gives them no setter.
     */
    private long shortInterval = 1 * 60 * 1000L;

    private long mediumInterval = 30 * 60 * 1000L;

    private long longInterval = 6 * 60 * 60 * 1000L;

    private int maxMemoryNum = 3;

    /**
     * Also the base of `getMaxNumLimit`, so changing it through `max_num` moves that limit too.
     */
    private int maxNum = 1000;

    private long timingStorageInterval = 3 * 60 * 1000L;

    private int triggerUploadNum = 10;

    private long uploadInterval = 30 * 60 * 1000L;

    private long retryInterval = 30 * 1000L;

    private int retryCount = 2;

    private long expireInterval = 2 * 60 * 60 * 1000L;

    private long flushInterval = 10 * 60 * 1000L;

    /**
     * Fixed at 0.7 here; neither `applyConfig` nor any setter changes it.
     */
    private double sampleRate = 0.7d;

    private long retentionInterval = 4 * 60 * 60 * 1000L;

    private long limitUploadInterval = 30 * 1000L;

    private long connectTimeout = 20 * 1000L;

    private int uploadCapacity = 100 * 1;

    private int maxDataTraffic = 20;

    /**
     * Stays null until `setRetryPolicy` runs, and `getRetryPolicy` returns null before then.
     */
    private Pair<Long, Integer> retryPolicy;

    /**
     * Created lazily by `getLogOptions` or `putLogOptions`, so it is never read while null.
     */
    private Map<String, LogOptions> logOptions;

    private Map<String, LogStructure> logStructures = new HashMap<>();

    /**
     * Calling this again overwrites all sixteen entries it writes. That includes options that
     * `putLogOptions` stored earlier for the ten real-time names, so options for those names must
     * be set after this runs.
     */
    final void initLogStructures() {
        // These six names get a structure but no options. The boolean is the value
        // `getOrCreateLogStructure` calls `isReportZip`, and here it is true only for
        // `crashlognew`.
        logStructures.put("oplog", new LogStructure(1, false));
        logStructures.put("voicelog", new LogStructure(1, false));
        logStructures.put("errorlog", new LogStructure(1, false));
        logStructures.put("monitorlog", new LogStructure(5, false));
        logStructures.put("statlog", new LogStructure(2, false));
        logStructures.put("crashlognew", new LogStructure(1, true));

        // One options object is stored under all ten names below, so each of those map entries
        // refers to the same instance.
        LogOptions options = new LogOptions.Builder().setTimelyStrategy(TimelyStrategy.REAL_TIME).build();
        putLogStructure("mmlog", new LogStructure(1,true));
        putLogOptions("mmlog", options);
        putLogStructure("vitallog", new LogStructure(1,true));
        putLogOptions("vitallog", options);
        putLogStructure("atlog", new LogStructure(1,true));
        putLogOptions("atlog", options);
        putLogStructure("metriclog", new LogStructure(1,true));
        putLogOptions("metriclog", options);
        putLogStructure("httptrans", new LogStructure(1,true));
        putLogOptions("httptrans", options);
        putLogStructure("httperrors", new LogStructure(1,true));
        putLogOptions("httperrors", options);
        putLogStructure("bilog", new LogStructure(1,true));
        putLogOptions("bilog", options);
        putLogStructure("afslog", new LogStructure(1,true));
        putLogOptions("afslog", options);
        putLogStructure("lklog", new LogStructure(1,true));
        putLogOptions("lklog", options);
        putLogStructure("smlog", new LogStructure(1,true));
        putLogOptions("smlog", options);

    }

    final int getMaxMemoryNum() {
        return maxMemoryNum;
    }

    final int getMaxNum() {
        return maxNum;
    }

    final int getMaxNumLimit() {
        // Example: with the default `maxNum` of 1000 the limit is 5000. The product is int
        // arithmetic, so a `maxNum` above `Integer.MAX_VALUE / 5` would overflow.
        return maxNum * 5;
    }

    final int getTriggerUploadNum() {
        return triggerUploadNum;
    }

    final long getUploadInterval() {
        // Logs on every call, without the `isDebugEnabled` check used elsewhere.
        DebugLog.debug("statssdk_","mPeriodCheckUploadInterval: " + uploadInterval);
        return uploadInterval;
    }

    final int getMaxDataTraffic() {
        return maxDataTraffic;
    }

    final void setMaxDataTraffic(int traffic) {
        maxDataTraffic = traffic;
    }

    final LogStructure getLogStructure(String logName) {
        return logStructures.get(logName);
    }

    /**
     * Creates an entry only when the name is absent. An existing structure is returned unchanged
     * and `isReportZip` is then ignored, e.g. `("crashlognew", false)` still returns the entry
     * built with `true`.
     */
    final LogStructure getOrCreateLogStructure(String logName, boolean isReportZip) {
        if (!logStructures.containsKey(logName)) {
            putLogStructure(logName, new LogStructure(1,isReportZip));
        }
        return logStructures.get(logName);
    }

    private void putLogStructure(String logName, LogStructure logStructure) {
        logStructures.put(logName, logStructure);
    }

    final LogOptions getLogOptions(String logName) {
        // Returns null for a name with no options; the controller's `getLogOptions` fills that gap
        // with a default.
        if (logOptions == null) {
            logOptions = new HashMap<>();
        }
        return logOptions.get(logName);
    }

    final void putLogOptions(String logName, LogOptions logOptions) {
        if (this.logOptions == null) {
            this.logOptions = new HashMap<>();
        }
        this.logOptions.put(logName, logOptions);
    }

    final long getShortInterval() {
        return shortInterval;
    }

    final long getMediumInterval() {
        return mediumInterval;
    }

    final long getLongInterval() {
        return longInterval;
    }

    final long getTimingStorageInterval() {
        return timingStorageInterval;
    }

    final int getUploadCapacity() {
        return uploadCapacity;
    }

    final long getRetentionInterval() {
        return retentionInterval;
    }

    final long getLimitUploadInterval() {
        return limitUploadInterval;
    }

    final double getSampleRate() {
        return sampleRate;
    }

    final long getConnectTimeout() {
        return connectTimeout;
    }

    final long getRetryInterval() {
        return retryInterval;
    }

    /**
     * Only these eight keys are recognised and any other key is ignored. Values are stored exactly
     * as parsed, with no unit conversion, so interval values are used as the same milliseconds the
     * defaults use.
     */
    final void applyConfig(String key, String value) {
        if ("max_memory_num".equals(key)) {
            maxMemoryNum = parseIntOrDefault(value, maxMemoryNum);
        } else if ("max_num".equals(key)) {
            maxNum = parseIntOrDefault(value, maxNum);
        } else if ("timing_storage_interval".equals(key)) {
            timingStorageInterval = parseLongOrDefault(value, timingStorageInterval);
        } else if ("trigger_upload_num".equals(key)) {
            triggerUploadNum = parseIntOrDefault(value, triggerUploadNum);
        } else if ("upload_interval".equals(key)) {
            DebugLog.debug("statssdk_",">>>>>>upload_interval value: " + value);
            uploadInterval = parseLongOrDefault(value, uploadInterval);
        } else if ("limit_upload_interval".equals(key)) {
            limitUploadInterval = parseLongOrDefault(value, limitUploadInterval);
        } else if ("upload_capacity".equals(key)) {
            uploadCapacity = parseIntOrDefault(value, uploadCapacity);
        } else if ("max_data_traffic".equals(key)) {
            maxDataTraffic = parseIntOrDefault(value, maxDataTraffic);
        }
    }

    /**
     * Catches every exception, so null, `"abc"`, `"1.5"` or an out-of-range number all yield the
     * default, while `"15"` yields 15.
     */
    private static int parseIntOrDefault(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static long parseLongOrDefault(String s, long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // retry time is at least 5 seconds, retry count at most 5
    final void setRetryPolicy(int retryTimeS, int retryCount) {
        // Example: `(3, 8)` becomes `(5000L, 5)` and `(10, 2)` becomes `(10000L, 2)`. The count is
        // capped only from above, so 0 or a negative count is stored as given.
        int timeoutS = retryTimeS < 5 ? 5 : retryTimeS;
        long timeout = timeoutS * 1000L;
        int count = retryCount > 5 ? 5 : retryCount;
        retryPolicy = new Pair<Long, Integer>(timeout, count);
    }

    final Pair<Long, Integer> getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * Returns the fixed field (default 2), which is separate from the count held in `retryPolicy`.
     */
    final int getRetryCount() {
        return retryCount;
    }

    final long getFlushInterval() {
        return flushInterval;
    }

    final long getExpireInterval() {
        return expireInterval;
    }

}
