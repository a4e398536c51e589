package com.iflytek.statssdk.storage.importance;

/**
 * 内存中缓存、定时写入的存储
 */
public interface TimedStorage {

    /**
     * 把缓存的日志写入数据库
     */
    void cleanUp();
}
