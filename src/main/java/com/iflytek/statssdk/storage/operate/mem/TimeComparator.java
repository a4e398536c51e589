/*
 * Orders log entries by ascending time using Long.compare, which avoids the overflow that
 * subtracting two long timestamps and casting the result to int could cause.
 */
package com.iflytek.statssdk.storage.operate.mem;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.Comparator;

/**
 * 时间比较器
 * 
 */
final class TimeComparator implements Comparator<LogEntity> {

    final AbstractMemOperate owner;

    TimeComparator(AbstractMemOperate owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(LogEntity first, LogEntity second) {
        // 时间比较，较小的时间在前
        return Long.compare(first.time, second.time);
    }
}
