package com.iflytek.statssdk.storage.strategy;

/**
 * 日志存储统计的类型定义
 * 
 */
public class LogStorageType {

    /**
     * 最普通的文本数据（默认）
     */
    public static final int TYPE_STRING_STORAGE = 1;

    /**
     * 统计数据
     */
    public static final int TYPE_STATS_STORAGE = 2;

    /**
     * 监控数据
     */
    public static final int TYPE_MONITOR_STORAGE = 5;

}
