/*
 * Relays two broadcasts to the data callback of the LoggerImpl it was built with. A uid broadcast
 * passes its string extra to onUid, and an init-completed broadcast calls onLoggerInitCompleted.
 * Both are ignored while that callback is null, and any other action has no effect.
 */
package com.iflytek.statssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LoggerBroadcastReceiver
 */
final class LoggerBroadcastReceiver extends BroadcastReceiver {

    /**
     * 外部引用
     */
    final LoggerImpl logger;

    LoggerBroadcastReceiver(LoggerImpl logger) {
        this.logger = logger;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("ACTION_GET_UID_COLUMN_VALUE".equals(action)) {
            if (logger.dataInterface != null) {
                logger.dataInterface.onUid(intent.getStringExtra("EXTRA_INTENT_UID_KEY"));
            }
        } else if ("ACTION_LOGGER_INIT_COMPLETED".equals(action)) {
            if (logger.dataInterface != null) {
                logger.dataInterface.onLoggerInitCompleted();
            }
        }
    }

}
