package com.iflytek.statssdk.storage.strategy;

/**
 * 日志重要程度的数字定义
 * 
 */
public class ImportanceStrategy {

    /**
     * 最重要的数据
     */
    public static final int MOST_IMPORTANT = 1;

    /**
     * 次重要数据
     */
    public static final int SECONDARY_IMPORTANT = 2;

    /**
     * 不重要数据
     */
    public static final int NOT_IMPORTANT = 3;

}
