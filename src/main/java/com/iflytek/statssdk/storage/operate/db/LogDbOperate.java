/*
 * Writes plain and monitor log batches to their table unchanged, with no merging; null or empty
 * batches are ignored, and the debug tag carries the store name so output from the two tables can
 * be told apart.
 */
package com.iflytek.statssdk.storage.operate.db;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.storage.database.table.DbStore;

import java.util.List;

/**
 * 实体日志数据库操作类
 * 
 */
public final class LogDbOperate extends AbstractDbOperate {

    /** 调试信息 */
    private String tag = "LogDbOperate_";

    public LogDbOperate(DbStore<LogEntity> dbstore) {
        super(dbstore);
        tag += dbstore.getName();
    }

    @Override
    public final void insert(List<LogEntity> logs) {

        // 检测数据合法性
        if (null == logs || logs.isEmpty()) {
            return;
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.info(tag, "collect log : " + logs);
        }

        if (null != storage) {
            // 直接插入即可
            storage.insert(logs);
        }
    }
}
