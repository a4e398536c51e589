package com.iflytek.statssdk.config;

import com.iflytek.statssdk.storage.strategy.ImportanceStrategy;
import com.iflytek.statssdk.upload.TimelyStrategy;

/**
 * 把重要度和时效性的取值限定在定义的范围内，越界时取默认值
 */
public final class StrategyUtil {

    public static int normalizeImportance(int importance) {
        // Out of range gives SECONDARY_IMPORTANT. This relies on MOST_IMPORTANT being the lowest
        // value and NOT_IMPORTANT the highest.
        if (importance < ImportanceStrategy.MOST_IMPORTANT || importance > ImportanceStrategy.NOT_IMPORTANT) {
            return ImportanceStrategy.SECONDARY_IMPORTANT;
        }
        return importance;
    }

    public static int normalizeTimely(int timely) {
        // Out of range gives SECONDARY_REAL_TIME. This relies on REAL_TIME being the lowest value
        // and NOT_AUTO_UPLOAD the highest.
        if (timely < TimelyStrategy.REAL_TIME || timely > TimelyStrategy.NOT_AUTO_UPLOAD) {
            return TimelyStrategy.SECONDARY_REAL_TIME;
        }
        return timely;
    }
}
