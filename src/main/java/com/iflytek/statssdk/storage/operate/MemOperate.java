package com.iflytek.statssdk.storage.operate;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.List;
import java.util.Set;

/**
 * 内存管理者
 */
public interface MemOperate {

    /**
     * 返回数据
     * 
     * @return 日志列表
     */
    List<LogEntity> getLogs();

    /**
     * 返回数据数量
     * 
     * @return 数量
     */
    int size();

    /**
     * 清空数据
     */
    void clear();

    /**
     * 清空超过时间范围的日志
     * 
     * @param maxStoreTime
     *            最长保存时间
     */
    void removeExpired(long maxStoreTime);

    /**
     * 删除特定时间前面的数据
     * 
     * @param deleteTime
     *            保存的时间
     */
    void removeBefore(long deleteTime);

    /**
     * 依照时效性读取日志
     * 
     * @param timelies
     *            时效性
     * @param limit
     *            条目数目上限
     * @return 日志
     */
    List<LogEntity> loadByTimely(Set<Integer> timelies, int limit);

    /**
     * 依照事件类型进行日志的读取
     * 
     * @param eventType
     *            事件类型
     * @param limit
     *            条目数目上限
     * @return 日志集合
     */
    List<LogEntity> loadByEventType(String eventType, int limit);

    /**
     * 插入数据
     * 
     * @param logs
     *            日志列表
     */
    void insert(List<LogEntity> logs);

}
