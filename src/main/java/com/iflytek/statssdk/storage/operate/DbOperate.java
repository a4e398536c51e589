package com.iflytek.statssdk.storage.operate;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.List;
import java.util.Set;

/**
 * db数据管理者
 */
public interface DbOperate {

    /**
     * 根据重要度数据数量
     * 
     * @param importance
     *            重要程度
     * @return 数量
     */
    int count(int importance);

    /**
     * 插入数据
     * 
     * @param logs
     *            日志列表
     */
    void insert(List<LogEntity> logs);

    /**
     * 依照时效性读取日志
     * 
     * @param timelies
     *            时效性
     * @param importance
     *            重要度
     * @param limit
     *            条目数目上限
     * @return 日志
     */
    List<LogEntity> loadByTimely(Set<Integer> timelies, int importance, int limit);

    /**
     * 依照事件类型进行日志的读取
     * 
     * @param eventType
     *            事件类型
     * @param importance
     *            重要度
     * @param limit
     *            条目数目上限
     * @return 日志集合
     */
    List<LogEntity> loadByEventType(String eventType, int importance, int limit);

    /**
     * 删除指定id的日志
     * 
     * @param ids
     *            日志的id列表
     */
    void deleteByIds(List<Integer> ids);
}
