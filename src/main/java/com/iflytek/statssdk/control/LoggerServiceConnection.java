/*
 * Receives LogService binding events for LoggerImpl. On connect it wraps the binder as
 * ProcessSyncInterface, sends the messages cached while unbound in queue order, and only
 * afterwards sets serviceBound, so messages dispatched meanwhile still go to the queue. On
 * disconnect it clears the proxy and the flag, so later messages are cached again and trigger a
 * new bind.
 */
package com.iflytek.statssdk.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.statssdk.sync.ProcessSyncInterface;
import com.iflytek.statssdk.util.DebugLog;

/**
 * LoggerServiceConnection
 */
final class LoggerServiceConnection implements ServiceConnection {

    /**
     * 外部引用
     */
    final LoggerImpl logger;

    LoggerServiceConnection(LoggerImpl logger) {
        this.logger = logger;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "onServiceConnected()");
        }

        synchronized (LoggerImpl.class) {
            // 获取代理接口
            logger.logService = ProcessSyncInterface.Stub.asInterface(service);
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "processCacheMessage()");
        }

        // 处理缓存消息
        if (logger.cacheQueue != null && !logger.cacheQueue.isEmpty()) {
            // The loop polls until the queue is empty, so messages offered by other threads during
            // the drain are sent as well.
            while (!logger.cacheQueue.isEmpty()) {
                // 发送指令
                logger.sendToService(logger.cacheQueue.poll());
            }
        }

        // 绑定成功标识置为true
        logger.serviceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LoggerImpl", "onServiceDisconnected()");
        }

        synchronized (LoggerImpl.class) {
            logger.logService = null;
        }

        logger.serviceBound = false;
    }

}
