package com.iflytek.statssdk.interfaces;

/**
 * 获取客户端会话过程中的上报数据
 */
public interface IStatsDataInterface {
    /**
     * 判断是否启用实时上报
     *
     * @return true, 启用实时上报
     */
    boolean isActiveLogRealTime();

    /**
     * 获取到UID值
     *
     * @param uid uid value
     */
    void onUid(String uid);

    /**
     * 之前所有缓存的日志加载完毕
     */
    void onLoggerInitCompleted();

}
