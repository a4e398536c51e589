/*
 * Stores the logs of one importance level, fixed at construction, in memory and database operators
 * keyed by storage type; collectLogs and loadLogsByType derive that type from the event's log
 * structure. MOST_IMPORTANT logs go straight to the database and NOT_IMPORTANT ones live only in
 * memory. SECONDARY_IMPORTANT logs collect in memory until cleanUp moves them to the database, and
 * every database load calls cleanUp first.
 */
package com.iflytek.statssdk.storage.importance;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.storage.operate.DbOperate;
import com.iflytek.statssdk.storage.operate.MemOperate;
import com.iflytek.statssdk.storage.operate.OperateManager;
import com.iflytek.statssdk.storage.strategy.ImportanceStrategy;
import com.iflytek.statssdk.upload.UploadPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 重要度1的日志直接写入数据库；重要度2的先缓存在内存中，定时（或读取前）写入数据库；
 * 重要度3的只保存在内存中。数据库的表由各重要度共用，按impt列区分。
 */
public final class ImportanceStorageImpl implements ImportanceStorage, TimedStorage {

    private final int importance;
    /**
     * Keyed by storage type, like the database map. A type missing from either map makes the get
     * calls below return null and throw NullPointerException.
     */
    private final Map<Integer, MemOperate> memOperates = OperateManager.getMemOperates();

    ImportanceStorageImpl(int importance) {
        this.importance = importance;
    }

    private static Map<Integer, DbOperate> dbOperates() {
        return OperateManager.getInstance().getDbOperates();
    }

    @Override
    public void collectLogs(String eventType, List<LogEntity> logs) {
        List<LogEntity> list = new ArrayList<LogEntity>(logs.size());
        for (LogEntity log : logs) {
            if (log != null) {
                list.add(log);
            }
        }
        int storageType = LogConfigController.getOrCreateLogStructure(eventType, false).getStorageType();
        if (importance == ImportanceStrategy.MOST_IMPORTANT) {
            dbOperates().get(storageType).insert(list);
        } else {
            memOperates.get(storageType).insert(list);
        }
    }

    @Override
    public int getLogCount() {
        // Memory sizes are summed over every storage type, then database rows of this importance
        // are added unless this is NOT_IMPORTANT; e.g. 3 cached logs plus 5 matching rows give 8.
        int count = 0;
        for (MemOperate mem : memOperates.values()) {
            count += mem.size();
        }
        if (importance != ImportanceStrategy.NOT_IMPORTANT) {
            for (DbOperate db : dbOperates().values()) {
                count += db.count(importance);
            }
        }
        return count;
    }

    @Override
    public List<LogEntity> loadLogs(int storageType, Set<Integer> timelies, int limit) {
        if (importance == ImportanceStrategy.NOT_IMPORTANT) {
            MemOperate mem = memOperates.get(storageType);
            // Turns the no-limit value -1 into the current memory size, e.g. 40 cached logs give a
            // limit of 40.
            return mem.loadByTimely(timelies, limit == -1 ? mem.size() : limit);
        }
        // Moves SECONDARY_IMPORTANT logs from memory into the database so the query sees them; for
        // MOST_IMPORTANT it returns at once.
        cleanUp();
        return dbOperates().get(storageType).loadByTimely(timelies, importance, limit);
    }

    @Override
    public List<LogEntity> loadLogsByType(String eventType, int limit) {
        int storageType = LogConfigController.getOrCreateLogStructure(eventType, false).getStorageType();
        if (importance == ImportanceStrategy.NOT_IMPORTANT) {
            return memOperates.get(storageType).loadByEventType(eventType, limit);
        }
        cleanUp();
        return dbOperates().get(storageType).loadByEventType(eventType, importance, limit);
    }

    @Override
    public void removeUploadedLogs(UploadPlan plan) {
        // Both passes run whatever the importance: database rows are deleted by id per storage
        // type, and memory logs by the latest uploaded time per type.
        for (Map.Entry<Integer, List<Integer>> ids : plan.idsByType.entrySet()) {
            dbOperates().get(ids.getKey()).deleteByIds(ids.getValue());
        }
        for (Map.Entry<Integer, Long> time : plan.latestTimeByType.entrySet()) {
            memOperates.get(time.getKey()).removeBefore(time.getValue());
        }
    }

    /**
     * 重要度2：把内存中的日志写入数据库
     */
    @Override
    public void cleanUp() {
        if (importance != ImportanceStrategy.SECONDARY_IMPORTANT) {
            return;
        }
        for (Map.Entry<Integer, MemOperate> entry : memOperates.entrySet()) {
            MemOperate mem = entry.getValue();
            if (mem.size() > 0) {
                // Empty operators are skipped, and the insert gets a copy taken before clear()
                // empties this memory operator.
                dbOperates().get(entry.getKey()).insert(new ArrayList<LogEntity>(mem.getLogs()));
                mem.clear();
            }
        }
    }
}
