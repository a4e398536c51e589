/*
 * Hands out the storage operators keyed by the LogStorageType codes: string logs (1), monitor logs
 * (5) and stats (2). Memory operators come from a static factory that builds a fresh map on each
 * call. Database operators are built once per singleton and cached in dbOperates. Building the
 * database side also registers each table with LogStorageManager, so getDbOperates must be reached
 * through getInstance, and the registration happens only on the first call.
 */
package com.iflytek.statssdk.storage.operate;

import com.iflytek.statssdk.storage.core.LogStorageManager;
import com.iflytek.statssdk.storage.database.table.DbTable;
import com.iflytek.statssdk.storage.database.table.StatsTable;
import com.iflytek.statssdk.storage.operate.db.LogDbOperate;
import com.iflytek.statssdk.storage.operate.db.StatsDbOperate;
import com.iflytek.statssdk.storage.operate.mem.LogMemOperate;
import com.iflytek.statssdk.storage.operate.mem.MergeMemOperate;
import com.iflytek.statssdk.storage.strategy.LogStorageType;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理者创建类
 * 
 */
public final class OperateManager {

    /**
     * 实例对象
     */
    private static OperateManager instance;

    /**
     * 构造函数
     */
    private OperateManager() {

    }

    /**
     * 获取实例对象
     * 
     * @return 实例对象
     */
    public static OperateManager getInstance() {
        if (instance == null) {
            instance = new OperateManager();
        }
        return instance;
    }

    /**
     * 获取内存数据管理者
     * 
     * @return 数据管理者
     */
    public static Map<Integer, MemOperate> getMemOperates() {
        // Each call returns new, empty operators, so callers that need shared in-memory state must
        // hold on to the returned map.
        Map<Integer, MemOperate> memOperateMap = new HashMap<Integer, MemOperate>(3);
        // 按照存储种类划分
        memOperateMap.put(LogStorageType.TYPE_STRING_STORAGE, new LogMemOperate("strLog"));
        memOperateMap.put(LogStorageType.TYPE_MONITOR_STORAGE, new LogMemOperate("monitorLog"));
        memOperateMap.put(LogStorageType.TYPE_STATS_STORAGE, new MergeMemOperate());
        return memOperateMap;
    }

    /** 数据操作类型 */
    private Map<Integer, DbOperate> dbOperates;

    /**
     * 获取数据库数据管理者
     * 
     * @return 数据管理者
     */
    public final Map<Integer, DbOperate> getDbOperates() {
        // The null check makes table creation and addTable registration happen once; later calls
        // return the same map and the same operators.
        if (null == dbOperates) {
            // 建立数据库操作，按照存储种类
            dbOperates = new HashMap<Integer, DbOperate>(3);
            DbTable logTable = new DbTable("lt");
            LogStorageManager.getInstance().addTable(logTable);
            dbOperates.put(LogStorageType.TYPE_STRING_STORAGE, new LogDbOperate(logTable));
            DbTable monitorTable = new DbTable("lm");
            LogStorageManager.getInstance().addTable(monitorTable);
            dbOperates.put(LogStorageType.TYPE_MONITOR_STORAGE, new LogDbOperate(monitorTable));
            StatsTable statsTable = new StatsTable("st");
            LogStorageManager.getInstance().addTable(statsTable);
            dbOperates.put(LogStorageType.TYPE_STATS_STORAGE, new StatsDbOperate(statsTable));
        }
        return dbOperates;
    }
}
