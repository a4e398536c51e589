package com.iflytek.statssdk.storage.importance;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.upload.UploadPlan;

import java.util.List;
import java.util.Set;

/**
 * 一种重要度的日志存储
 */
public interface ImportanceStorage {

    /**
     * 保存日志，列表中的null跳过
     */
    void collectLogs(String eventType, List<LogEntity> logs);

    /**
     * Number of logs this store holds for its importance.
     */
    int getLogCount();

    /**
     * 读取日志
     *
     * @param storageType 存储类型 {@link com.iflytek.statssdk.storage.strategy.LogStorageType}
     * @param timelies    时效性，null为不限
     * @param limit       条数上限，-1为不限
     */
    List<LogEntity> loadLogs(int storageType, Set<Integer> timelies, int limit);

    /**
     * Reads logs of one event type only, at most limit of them.
     */
    List<LogEntity> loadLogsByType(String eventType, int limit);

    /**
     * 删除已上传的日志：按id删库中的，按时间删内存中的
     */
    void removeUploadedLogs(UploadPlan plan);
}
