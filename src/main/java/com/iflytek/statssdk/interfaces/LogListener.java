/*
 * Declares one callback the logger fires for pending real-time logs.
 */
package com.iflytek.statssdk.interfaces;

public interface LogListener {
    /**
     * 收集到需要实时上传的日志
     */
    void onCollectRealTimeLog();
}
