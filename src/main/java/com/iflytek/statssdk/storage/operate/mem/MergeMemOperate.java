/*
 * Buffers stats entries in memory, adding an incoming count to every stored entry with the same
 * type and name on the same local calendar day. When none matches, the entry is appended and the
 * list re-sorted, so later entries in the same batch can merge into it.
 */
package com.iflytek.statssdk.storage.operate.mem;

import android.text.TextUtils;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.Calendar;
import java.util.List;

/**
 * 实体日志内存操作类
 * 
 */
public final class MergeMemOperate extends AbstractMemOperate {

    @Override
    public final void insert(List<LogEntity> logs) {
        // 同类型、同名称且同一天的日志合并计数
        for (LogEntity log : logs) {
            boolean has = false;
            for (int i = 0; i < this.logs.size(); i++) {
                LogEntity stored = this.logs.get(i);
                // TextUtils.equals treats two null fields as equal, so entries without a type or
                // name still merge with each other.
                if (TextUtils.equals(log.eventType, stored.eventType)
                        && TextUtils.equals(log.eventName, stored.eventName)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(log.time);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.setTimeInMillis(stored.time);
                    if (!(year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)
                            && day == calendar.get(Calendar.DAY_OF_MONTH))) {// 一般用于天数隔离
                        continue;
                    }

                    // 累加日志统计数量
                    stored.count += log.count;
                    has = true;
                }
            }

            if (!has) {
                add(log);
            }
        }
    }
}
