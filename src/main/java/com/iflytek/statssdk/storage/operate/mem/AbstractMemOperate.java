/*
 * Keeps logs in an in-memory list sorted by ascending time and serves reads and pruning from it;
 * subclasses decide how incoming batches are folded in through add and addAll. Both adders re-sort
 * the whole list after each call, and removeBefore depends on that order to stop early. The read
 * methods return new lists of the same entries, or null when nothing matches or the limit is not
 * positive.
 */
package com.iflytek.statssdk.storage.operate.mem;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.storage.operate.MemOperate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 数据操作抽象类
 * 
 */
public abstract class AbstractMemOperate implements MemOperate {

    /** 需要被发送的日志信息 */
    protected List<LogEntity> logs = new ArrayList<LogEntity>();

    /**
     * 添加日志（内存中）
     */
    protected final void add(LogEntity log) {
        logs.add(log);
        sort();
    }

    /**
     * 添加多条日志（内存中）
     */
    protected final void addAll(List<LogEntity> readyAdd) {
        logs.addAll(readyAdd);
        sort();
    }

    @Override
    public final int size() {
        return logs.size();
    }

    @Override
    public final List<LogEntity> getLogs() {
        // Returns the live list, not a copy; after clear, a caller's earlier reference still holds
        // the old entries, because clear swaps in a new list.
        return logs;
    }

    @Override
    public final void clear() {
        logs = new ArrayList<LogEntity>();
    }

    @Override
    public final void removeBefore(long deleteTime) {
        for (Iterator<LogEntity> iterator = logs.iterator(); iterator.hasNext();) {
            // 如果要删除的时间大于等于日志本身的时间，则移除日志
            LogEntity logInfo = iterator.next();
            // Because the list is sorted oldest first, the loop stops at the first newer entry:
            // for times 100, 200 and 300 with deleteTime 200, it removes the first two and keeps
            // 300.
            if (deleteTime >= logInfo.time) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    @Override
    public final void removeExpired(long maxStoreTime) {
        removeBefore(maxStoreTime);
    }

    private Comparator<LogEntity> comparator = new TimeComparator(this);

    /**
     * 独自进行一次排序操作
     */
    private void sort() {
        Collections.sort(logs, comparator);
    }

    @Override
    public final List<LogEntity> loadByTimely(Set<Integer> timelies, int limit) {

        List<LogEntity> target = null;
        int num = 0;
        // 如果时效性没有特定提及，则读取整个队列
        if (null == timelies || timelies.isEmpty()) {
            // Without a timely filter the first limit entries are copied: with 5 stored and a
            // limit of 10 all 5 are returned, while a limit of 0 returns null.
            if (limit > logs.size()) {
                limit = logs.size();
            }
            if (limit > 0) {
                target = new ArrayList<LogEntity>(logs.subList(0, limit));
            }
            return target;
        }

        for (LogEntity e : logs) {
            if (num >= limit) {
                break;
            }

            if (timelies.contains(e.getTimely())) {
                if (null == target) {
                    target = new ArrayList<LogEntity>();
                }
                num++;
                target.add(e);
            }
        }
        return target;
    }

    @Override
    public final List<LogEntity> loadByEventType(String eventType, int limit) {

        List<LogEntity> target = null;
        if (null != eventType) {
            int num = 0;
            for (LogEntity e : logs) {
                if (num >= limit) {
                    break;
                }

                if (eventType.equals(e.eventType)) {
                    if (null == target) {
                        target = new ArrayList<LogEntity>();
                    }
                    num++;
                    target.add(e);
                }
            }
        }
        return target;
    }
}
