/*
 * Stores collected log entities and decides when, and which of them, to upload. collectLog drops
 * entries whose control code is switched off and stores the rest in StorageController. It then
 * either notifies the listener for real-time logs or starts an automatic upload once the stored
 * count passes the trigger number. Each trigger type checks, in order, network, a running upload
 * plan, the per-type interval, the stored count and mobile traffic limits. Only then does it load
 * a batch and hand it to LogUploadController. The types are collect=1, real-time=2, periodic=3,
 * network=4, after-success=5 and manual=6. A manual upload blocked by a running upload or by the
 * interval is kept in pendingTag and takes the place of the next periodic, network or
 * after-success trigger.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.util.Pair;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.interfaces.LogListener;
import com.iflytek.statssdk.interfaces.UploadCallback;
import com.iflytek.statssdk.storage.core.LogStorageManager;
import com.iflytek.statssdk.upload.TimelyStrategy;
import com.iflytek.statssdk.upload.UploadTimeHelper;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.device.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传LogEntity的相关动作控制器<br/>
 * 收集LogEntity并存储，再按策略触发上传<br/>
 *
 */
final class LogController
{
	private Context context;
	/**
	 * uploadManager and logCache are created in init, not in the constructor, so every collect and
	 * trigger method needs init to have run first.
	 */
	private LogUploadController uploadManager;
	private UploadCallback uploadCallback;
	private StorageController logCache;
	/**
	 * Control code of a deferred manual upload. Only the latest deferral is kept; a second
	 * deferred code overwrites the first.
	 */
	private String pendingTag;
	
	LogController(Context context, UploadCallback uploadCallback) {
		
		this.context = context;
		this.uploadCallback = uploadCallback;
	}
	
	public void init() {
		// Storage manager and log config are initialised before the StorageController and
		// LogUploadController that are built on top of them.
		LogStorageManager.getInstance().init(context);
		LogConfigController.init();
		logCache = new StorageController(context);
		uploadManager = new LogUploadController(uploadCallback);
	}
	
	/**
	 * 收集LogEntity并按策略向服务器发送日志
	 */
	final void addLog(LogEntity entity, LogListener listener) {
		List<LogEntity> list = new ArrayList<LogEntity>(1);
		// A single entity is wrapped in a one-element list so it goes through the same collectLog
		// path as a list.
		list.add(entity);
		collectLog(entity.eventType, entity.getControlCode(), list, listener);
	}
	
	/**
	 * 收集相关LogEntity列表
	 */
	final void collectLog(String eventType, String controlCode, List<LogEntity> list,
							LogListener listener) {
		
		// options is used without a null check, so getLogOptions must return an object for every
		// control code it is given.
		LogOptions options = LogConfigController.getLogOptions(controlCode);
		
		// 日志开关关闭了
		if (!options.isLogSwitchOn()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "collectLog(), switch is off for controlCode:" + controlCode);
			}
			return;
		}
		
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "add log : " + list);
		} 
		
		// The count returned by storage after this add drives the threshold check below.
		int totalLogCount = logCache.collectLog(eventType,options.getImportanceStrategy(),list);
		
		//根据到达策略走不同逻辑
		boolean isNeedRealTimeUpload = (TimelyStrategy.REAL_TIME == options.getTimelyStrategy());
		
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "collectLog(), isNeedRealTimeUpload is " + isNeedRealTimeUpload);
		}
		
		// Real-time logs never start an upload here and skip the count threshold; with a null
		// listener nothing happens after storing.
		if (isNeedRealTimeUpload) {
			if (listener != null) {
				listener.onCollectRealTimeLog();
			}
		} else if (totalLogCount > LogConfigController.getTriggerUploadNum()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "trigger upload logs: autoTrigger after collect, " 
								+ "log count reach trigger count");
			}
			// 1: 收集后自动触发
			autoTriggerUpload(1);
		}
	}
	
	final void triggerPeriodicUpload() {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "trigger upload logs: periodTriggerUpload");
		}
		
		// A manual upload deferred because another upload was running or was within the interval
		// takes the place of this trigger. It is cleared before it runs, so it runs once, and
		// triggerManualUpload keeps it again if it is deferred once more.
		if (pendingTag != null) {
			String tag = pendingTag;
			pendingTag = null;
			triggerManualUpload(tag);
		} else {
			// 3: 定时触发
			autoTriggerUpload(3);
		}
	}
	
	final void triggerNetworkUpload() {
		// The absolute difference is used, so a stored time ahead of the clock is measured by its
		// distance too. Example: a flush interval of 60000 with the last trigger 30000 ms ago
		// gives 30000 > 60000, which is false, so this returns.
		boolean isIntervalValid = (Math.abs(System.currentTimeMillis() 
				- SettingsStore.getLong(LAST_NET_TRIGGER_UP_TIMESTAMP))) 
				> LogConfigController.getFlushInterval();
		if (!isIntervalValid) {
			DebugLog.debug(TAG, "trigger upload logs: networkConnectedTriggerUpload | cancel "
					+ "because within min interval");
			return;
		}
		
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "trigger upload logs: networkConnectedTriggerUpload");
		}
		
		// The time is stored before the gates of the upload itself run, so a trigger that stops
		// later at a gate still starts a new interval.
		SettingsStore.putLong(LAST_NET_TRIGGER_UP_TIMESTAMP, System.currentTimeMillis());
		
		// Same pending manual handover as in triggerPeriodicUpload.
		if (pendingTag != null) {
			String tag = pendingTag;
			pendingTag = null;
			triggerManualUpload(tag);
		} else {
			// 4: 网络连接触发
			autoTriggerUpload(4);
		}
	}
	
	final void triggerUploadSuccessUpload() {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "trigger upload logs: uploadSuccessTriggerUpload");
		}
		
		if (pendingTag != null) {
			String tag = pendingTag;
			pendingTag = null;
			triggerManualUpload(tag);
		} else {
			// 5: 上传成功后触发
			autoTriggerUpload(5);
		}
	}
	
	/**
	 * 非实时、非手动触发的上传
	 * @param uploadType
	 */
	private void autoTriggerUpload(int uploadType) {
		
		// 网络状态不允许上传日志
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "autoTriggerUpload cancel, network is not available!");
			}
			return;
		}
		
		// 有其他任务正在上传
		if (uploadManager.hasUploadPlan()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "autoTriggerUpload cancel, there is another uploading task!");
			}
			return;
		}
		
		// 上传频率小于指定时长
		if (uploadManager.isWithinUploadInterval(uploadType)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "autoTriggerUpload cancel, upload frequency is within "
							   + "interval!");
			}
			return;
		}
		

		// An empty store ends here, before any traffic check or rush-time deferral.
		if (logCache.getTotalLogCount() <= 0) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "get upload log, total count is 0");
			}
			return;
		}
		
		// Stays null on non-mobile networks. first stops this trigger at once; second is checked
		// only after normal logs, so normal logs still go out when only second is set.
		Pair<Boolean, Boolean> trafficLimits = null;
		// 检查流量是否超过限额
		if (NetworkUtils.isMobileNetwork(context)) {
			trafficLimits = LogUploadController.checkTrafficLimits();
			if (trafficLimits.first) {
				if (DebugLog.isDebugEnabled()) {
					DebugLog.debug(TAG, "autoTriggerUpload cancel, data traffic over total limit");
				}
				return;
			}
		}
		
		// 已有避开高峰的延迟任务时，不触发新的任务
		if (uploadCallback.isRushTimeWaiting()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "autoTriggerUpload cancel, there is an avoid rush time delay task!");
			}
			return;
		}
		
		// 避开高峰时段，延迟后再上传
		long fixDelay = UploadTimeHelper.getRushTimeFixDelay(System.currentTimeMillis());
		// The delay and upload type are handed to the callback and nothing is loaded now; while
		// that callback reports waiting, the check above blocks new automatic triggers.
		if (0 != fixDelay) {
			uploadCallback.requestRushTimeBreakUp(fixDelay, uploadType);
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "autoTriggerUpload delay for rush time, delay minute is " 
						+ fixDelay / 60000L);
			}
			return;
		}
		
		// Batches are tried in priority order, and only the first non-empty one is sent: normal
		// logs, then any logs unless the type is 5, then network logs. Each load is capped at
		// getUploadCapacity.
		List<LogEntity> normalList = logCache.loadNormalLogs(LogConfigController.getUploadCapacity());
		if ((null != normalList && !normalList.isEmpty())) {
			uploadManager.uploadActiveLogs(uploadType, normalList);
			return;
		}
		
		// 检查流量是否超过非实时日志限额
		if (null != trafficLimits && trafficLimits.second) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "autoTriggerUpload cancel nonRealTimeLog, "
						+ "data traffic over real time log limit");
			}
			return;
		}
		
		// 上传成功后触发的上传(5)不取这类日志
		boolean getDupLog = (5 != uploadType);
		List<LogEntity> list = null;
		
		if (getDupLog) {
			list = logCache.loadAnyLogs(LogConfigController.getUploadCapacity());
			if (null != list && !list.isEmpty()) {
				uploadManager.uploadRealtimeLogs(uploadType, list);
				return;
			}
		}
		
		// loadRealTimeLogs takes no capacity, so the combined list below can exceed
		// getUploadCapacity.
		list = logCache.loadNetworkLogs(LogConfigController.getUploadCapacity());
		
		// 超过保留间隔时，追加其余日志
		boolean isTimeOver = (Math.abs(System.currentTimeMillis() 
				- SettingsStore.getLastUploadTime("statlog")) 
				> LogConfigController.getRetentionInterval());
		// Example: with a retention interval of 86400000 and the last statlog upload 25 hours ago,
		// 90000000 > 86400000, so real-time logs are appended to the network batch, or used alone
		// when it is null.
		if (isTimeOver) {
			List<LogEntity> realTimeLogs = logCache.loadRealTimeLogs();
			if (null != realTimeLogs && !realTimeLogs.isEmpty()) {
				if (null != list) {
					list.addAll(realTimeLogs);
				} else {
					list = realTimeLogs;
				}
			}
		}
		
		// An empty network batch with no real-time logs sends nothing.
		if (null != list && !list.isEmpty()) {
			uploadManager.uploadStatLogs(uploadType, list);
		}
	}
	
	/**
	 * 实时日志触发的上传
	 */
	final void triggerRealTimeUpload() {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "trigger upload logs: real time log trigger");
		}
		
		// 网络状态不允许上传日志
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "realTimeTriggerUpload cancel, network is not available!");
			}
			return;
		}
		
		// 有其他任务正在上传
		if (uploadManager.hasUploadPlan()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "realTimeTriggerUpload cancel, there is another uploading task!");
			}
			return;
		}
		
		// 上传频率小于指定时长 (2: 实时触发)
		if (uploadManager.isWithinUploadInterval(2)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "realTimeTriggerUpload cancel, upload frequency is not more "
							   + "than one minute!");
			}
			return;
		}
		
		if (logCache.getTotalLogCount() <= 0) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "get upload log, total count is 0");
			}
			return;
		}
		
		Pair<Boolean, Boolean> trafficLimits = null;
		// 检查流量是否超过限额
		if (NetworkUtils.isMobileNetwork(context)) {
			trafficLimits = LogUploadController.checkTrafficLimits();
			if (trafficLimits.first) {
				if (DebugLog.isDebugEnabled()) {
					DebugLog.debug(TAG, "realTimeTriggerUpload cancel, data traffic over total limit");
				}
				return;
			}
		}
		
		// Same gates as autoTriggerUpload but with no rush-time deferral, so real-time uploads
		// also go out in rush periods. Normal logs still come first, and importance-one logs are
		// sent only when there are none.
		List<LogEntity> normalList = logCache.loadNormalLogs(LogConfigController.getUploadCapacity());
		if ((null != normalList && !normalList.isEmpty())) {
			uploadManager.uploadActiveLogs(2, normalList);
			return;
		}
		
		// 检查是否超过实时日志限额
		if (null != trafficLimits && trafficLimits.second) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "realTimeTriggerUpload cancel, data traffic over real time log "
						+ "limit, not upload monitor log");
			}
			return;
		}
		
		List<LogEntity> list = logCache.loadImportanceOneLogs(LogConfigController.getUploadCapacity());
		if (null != list && !list.isEmpty()) {
			uploadManager.uploadRealtimeLogs(2, list);
		}
	}
	
	/**
	 * 手动触发上传，传入控制点: controlCode<br/>
	 * 控制点与各日志收集点对应
	 * @param controlCode
	 */
	final void triggerManualUpload(String controlCode) {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "trigger upload logs: manual trigger");
		}
		
		// 网络状态不允许上传日志
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "manualTriggerUpload cancel, network is not available!");
			}
			return;
		}
		
		// 有其他任务正在上传
		if (uploadManager.hasUploadPlan()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "manualTriggerUpload cancel, there is another uploading task!");
			}
			// Only this gate and the interval gate save the control code; no network, an empty
			// store or the traffic limit drop the request.
			pendingTag = controlCode;
			return;
		}
		
		// 上传频率小于指定时长 (6: 手动触发)
		if (uploadManager.isWithinUploadInterval(6)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug(TAG, "manualTriggerUpload cancel, upload frequency is within min "
							   + "interval!");
			}
			pendingTag = controlCode;
			return;
		}

		if (logCache.getTotalLogCount() <= 0) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "get upload log, total count is 0");
			}
			return;
		}

		// 检查流量是否超过限额
		if (NetworkUtils.isMobileNetwork(context)) {
			Pair<Boolean, Boolean> trafficLimits = LogUploadController.checkTrafficLimits();
			// Unlike the other paths, only the second traffic flag is checked here.
			if (trafficLimits.second) { 
				if (DebugLog.isDebugEnabled()) {
					DebugLog.debug(TAG, "manualTriggerUpload cancel, data traffic over real "
							+ "time log limit");
				}
				return;
			}
		}
		
		// Only logs of the given control code are loaded, and they are sent through
		// uploadDefaultLogs without an upload type.
		List<LogEntity> list = logCache.loadLogsByType(controlCode, LogConfigController.getUploadCapacity());
		if (null != list && !list.isEmpty()) {
			uploadManager.uploadDefaultLogs(list);
		}
	}
	
	final void triggerUpload(int uploadType, String tag) {
		// 6 needs the tag and 2 ignores it; every other value, including unknown ones, goes to
		// autoTriggerUpload with that value.
		if (6 == uploadType) {
			triggerManualUpload(tag);
		} else if (2 == uploadType) {
			triggerRealTimeUpload();
		} else {
			autoTriggerUpload(uploadType);
		}
	}
	
	final void flushLogCache() {
		logCache.cleanUpTimedStorages();
	}
	
	/**
	 * 处理上传结束
	 * @param isUploadSuccess 是否上传成功
	 */
	final void handleUploadEnd(boolean isUploadSuccess) {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug(TAG, "handleUploadEnd(), isUploadSuccess " + isUploadSuccess);
		}
		
		// The storage result is handled before the upload controller is reset, since
		// getUploadPlan is read from the upload that just ended.
		logCache.handleUploadEnd(isUploadSuccess, uploadManager.getUploadPlan());
			
		uploadManager.handleUploadEnd(isUploadSuccess);
	}
	
	/**
	 * log key 
	 */
	private static final String LAST_NET_TRIGGER_UP_TIMESTAMP = "last_net_trigger_up_time";
	
	private static final String TAG = "LogController";

}
