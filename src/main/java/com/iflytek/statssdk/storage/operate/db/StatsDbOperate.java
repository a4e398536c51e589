/*
 * Stores stats entries so that, where a stored row already exists for an event type and name on
 * the same calendar day, the incoming count is added into that row instead of inserting a new one.
 * For each incoming entry it queries the stored rows with the same type and name and updates the
 * first one dated the same day. Otherwise it defers the entry to a single batch insert after the
 * loop.
 */
package com.iflytek.statssdk.storage.operate.db;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.storage.database.table.DbStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 实体统计数据库操作类
 * 
 */
public final class StatsDbOperate extends AbstractDbOperate {

    public StatsDbOperate(DbStore<LogEntity> dbstore) {
        super(dbstore);
    }

    @Override
    public final void insert(List<LogEntity> logs) {
        // 检测数据合法性
        if (null == logs || logs.isEmpty()) {
            return;
        }

        List<LogEntity> readyInsertLogs = null;
        for (LogEntity log : logs) {
            boolean has = false;
            String[] condition = new String[] { "etype=? and ename=?", log.eventType, log.eventName };
            List<LogEntity> les = storage.query(-1, condition);
            if (null != les && !les.isEmpty()) {
                // 检测时间，同一天的日志合并统计
                for (LogEntity le : les) {
                    // Days are compared in the device's default time zone through Calendar, so
                    // times a few minutes apart can fall on different days; for example, 23:30 and
                    // 00:10 the next morning do not merge.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(log.time);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.setTimeInMillis(le.time);
                    if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)
                            && day == calendar.get(Calendar.DAY_OF_MONTH)) {
                        has = true;
                        // 更新日志的统计数量
                        le.count += log.count;

                        String where = "etype=? and ename=? and time=?";
                        // The row is located by type, name and its own stored time, so the update
                        // touches only the matched day's row.
                        String[] rowCondition = { where, le.eventType, le.eventName, String.valueOf(le.time) };
                        storage.update(le, rowCondition);
                        break;
                    }
                }
            }

            if (!has) {
                if (null == readyInsertLogs) {
                    readyInsertLogs = new ArrayList<LogEntity>();
                }
                readyInsertLogs.add(log);
            }
        }

        // 插入收集过来的日志（并非更新的数据）
        if (null != readyInsertLogs && !readyInsertLogs.isEmpty()) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("StatsLogDbOperate", "insert(), readyInsertLogs is " + readyInsertLogs);
            }
            storage.insert(readyInsertLogs);
        }
    }
}
