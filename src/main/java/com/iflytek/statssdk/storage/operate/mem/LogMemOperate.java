/*
 * Buffers plain or monitor logs in memory, appending each batch as it is and re-sorting by time;
 * the id only labels the debug output.
 */
package com.iflytek.statssdk.storage.operate.mem;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.util.DebugLog;

import java.util.List;

/**
 * 实体日志内存操作类
 * 
 */
public final class LogMemOperate extends AbstractMemOperate {

    /** 调试信息 */
    private String tag = "LogMemOperate_";

    public LogMemOperate(String id) {
        tag += id;
    }

    @Override
    public final void insert(List<LogEntity> aBuffer) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.info(tag, "collect log : " + aBuffer);
        }
        addAll(aBuffer);
    }
}
