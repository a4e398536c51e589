/*
 * Implements the shared database side of the DbOperate contract by turning counts, loads and
 * deletes into where-clause arrays passed to a DbStore; subclasses supply only insert. Each
 * condition array holds the clause with ? placeholders first, followed by the values for those
 * placeholders in order. Every method tolerates a null store by returning 0 or null or doing
 * nothing.
 */
package com.iflytek.statssdk.storage.operate.db;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.storage.database.table.DbStore;
import com.iflytek.statssdk.storage.operate.DbOperate;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 数据操作抽象类
 * 
 */
public abstract class AbstractDbOperate implements DbOperate {

    /**
     * 基本存储容器
     */
    protected DbStore<LogEntity> storage;

    public AbstractDbOperate(DbStore<LogEntity> storage) {
        this.storage = storage;
    }

    /**
     * Joins ids with commas, so {3, 7, 9} gives "3,7,9"; it returns null for null or empty input,
     * which is why callers check for emptiness before building an in-clause.
     */
    private static String joinIds(Collection<Integer> targets) {
        if (null == targets || targets.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (int id : targets) {
            if (0 != i) {
                sb.append(",");
            }
            sb.append(id);
            i++;
        }
        return sb.toString();
    }

    @Override
    public final int count(int importance) {
        int count = 0;
        if (null != storage) {
            count = storage.count(importance);
        }
        return count;
    }

    @Override
    public final List<LogEntity> loadByTimely(Set<Integer> timelies, int importance, int limit) {
        List<LogEntity> logs = null;
        if (null != storage) {
            String where = "impt=?";
            // With timelies {1, 2} and importance 1 the clause becomes impt=? and timely in (1,2),
            // with 1 bound to impt; an empty set filters by importance alone.
            if (null != timelies && !timelies.isEmpty()) {
                where += " and timely in (" + joinIds(timelies) + ")";
            }
            String[] condition = new String[] { where, String.valueOf(importance) };
            logs = storage.query(limit, condition);
        }
        return logs;
    }

    @Override
    public final List<LogEntity> loadByEventType(String eventType, int importance, int limit) {
        List<LogEntity> logs = null;
        if (null != storage) {
            String[] condition = new String[] { "etype=? and impt=?", eventType, String.valueOf(importance) };
            logs = storage.query(limit, condition);
        }
        return logs;
    }

    @Override
    public final void deleteByIds(List<Integer> ids) {
        if (null != ids && !ids.isEmpty() && null != storage) {
            String where = "id in (" + joinIds(ids) + ")";
            storage.delete(new String[] { where });
        }
    }
}
