/*
 * Routes batches of log entities to one of three upload dispatchers, which differ only in the
 * upload implementation they wrap and all report to the same callback. It also keeps the plan the
 * last dispatch returned and the time it started. A plan stays stored from doUpload until
 * handleUploadEnd clears it, so hasUploadPlan tells whether an upload is still in progress between
 * those two calls. The interval and traffic checks combine config values with stored usage to
 * decide whether another upload may start.
 */
package com.iflytek.statssdk.control;

import android.util.Pair;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.interfaces.UploadCallback;
import com.iflytek.statssdk.upload.LogUploadDispatcher;
import com.iflytek.statssdk.upload.PlainLogUpload;
import com.iflytek.statssdk.upload.UploadPlan;
import com.iflytek.statssdk.upload.UpmdLogUpload;
import com.iflytek.statssdk.upload.ZippedLogUpload;

import java.util.List;

/**
 * <p/>
 * LogUploadController
 */

public final class LogUploadController {

    /**
     * 上一次正常上传的时间
     */
    private long lastUploadTime;

    /**
     * 上一次处理结果
     */
    private UploadPlan uploadPlan;

    /**
     * 用于上传统计日志的连接控制
     */
    private LogUploadDispatcher statRequester;

    /**
     * 用于上传活跃日志的连接控制
     */
    private LogUploadDispatcher activeRequester;

    /**
     * 用于实时上传日志的连接控制
     */
    private LogUploadDispatcher realtimeRequester;

    public LogUploadController(UploadCallback callback) {
        statRequester = new LogUploadDispatcher(new PlainLogUpload(), callback);
        activeRequester = new LogUploadDispatcher(new ZippedLogUpload(), callback);
        realtimeRequester = new LogUploadDispatcher(new UpmdLogUpload(), callback);
    }

    /**
     * 上传统计事件日志
     */
    final void uploadStatLogs(int uploadType, List<LogEntity> entities) {
        doUpload(uploadType, statRequester, entities);
    }

    /**
     * 上传默认事件日志
     */
    final void uploadDefaultLogs(List<LogEntity> entities) {
        // Default logs go through the stat dispatcher with the fixed upload type 6, and
        // isWithinUploadInterval measures type 6 against the connect timeout.
        doUpload(6, statRequester, entities);
    }

    /**
     * 上传活跃事件日志
     */
    final void uploadActiveLogs(int uploadType, List<LogEntity> entities) {
        doUpload(uploadType, activeRequester, entities);
    }

    /**
     * 上传实时日志
     */
    final void uploadRealtimeLogs(int uploadType, List<LogEntity> entities) {
        doUpload(uploadType, realtimeRequester, entities);
    }

    /**
     * 上传日志
     */
    private void doUpload(int uploadType, LogUploadDispatcher logRequester, List<LogEntity> entities) {
        // The stored plan is always overwritten, even by null. Only a non-null plan, meaning the
        // dispatcher actually started something, moves lastUploadTime forward.
        uploadPlan = logRequester.uploadEntities(uploadType, entities);
        // 正常触发上传后，记录上传时间
        if (uploadPlan != null) {
            lastUploadTime = System.currentTimeMillis();
        }
    }

    final boolean hasUploadPlan() {
        return uploadPlan != null;
    }

    final UploadPlan getUploadPlan() {
        return uploadPlan;
    }

    /**
     * 判断已用流量是否超过上限, 以及是否超过上限与抽样率之积
     */
    static Pair<Boolean, Boolean> checkTrafficLimits() {
        int maxDataTraffic = LogConfigController.getMaxDataTraffic();
        long usedTraffic = SettingsStore.getUsedDataTraffic();
        // The limit is configured in megabytes and is widened to long before multiplying, so large
        // limits can't overflow int. For example, 10 becomes 10485760 bytes. With a sample rate of
        // 1 both flags always agree.
        boolean isOutOfTrafficLimit = usedTraffic > (long) maxDataTraffic * (1024 * 1024);
        boolean isOutOfSampleLimit = usedTraffic > (long) maxDataTraffic * (1024 * 1024) * LogConfigController.getSampleRate();
        return new Pair<Boolean, Boolean>(isOutOfTrafficLimit, isOutOfSampleLimit);
    }

    /**
     * 处理上传结束
     *
     * @param success 成功标识
     */
    final void handleUploadEnd(boolean success) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogUploadController", "handleUploadEnd()");
        }
        // 更新上传时间
        if (success && uploadPlan != null) {
            // Only a successful real-time plan stores the "statlog" upload time. A failure or a
            // non-real-time plan leaves the stored time as it was.
            if (uploadPlan.realTime) {
                SettingsStore.setLastUploadTime("statlog", System.currentTimeMillis());
            }
        }
        // 为下次上传初始化
        uploadPlan = null;
    }

    /**
     * 距上次上传是否仍在限定间隔内
     *
     * @param uploadType 上传类型
     */
    final boolean isWithinUploadInterval(int uploadType) {
        // Types 5, 2 and 6 use the connect timeout as their window, and every other type uses the
        // limit-upload interval. abs keeps a clock set backwards from making the gap negative.
        // Before any upload lastUploadTime is 0, so the gap equals the current epoch millis and
        // the result is false.
        if (5 == uploadType) {
            return Math.abs(System.currentTimeMillis() - lastUploadTime) < LogConfigController.getConnectTimeout();
        } else if (2 == uploadType) {
            return Math.abs(System.currentTimeMillis() - lastUploadTime) < LogConfigController.getConnectTimeout();
        } else if (6 == uploadType) {
            return Math.abs(System.currentTimeMillis() - lastUploadTime) < LogConfigController.getConnectTimeout();
        }

        return Math.abs(System.currentTimeMillis() - lastUploadTime) < LogConfigController.getLimitUploadInterval();
    }

}
