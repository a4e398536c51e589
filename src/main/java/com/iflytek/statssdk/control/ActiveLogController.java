/*
 * Decides when to send the activation record, an ActiveLog kept as a string in SettingsStore, to
 * the server, and applies what the server sends back. The constructor loads the saved record. When
 * a channel is set and the stored app version differs from the current one, it also posts an
 * immediate no-interval trigger to the shared LogHandler. recordEvent and tryUploadActiveLog run a
 * fixed chain of gates before sending through RequestHelper: a queued trigger, channel, uid,
 * network, two intervals and rush hour. The response comes back through onResponse to the
 * UploadCallback. handleUploadResult either stores the success time, uid, phone number and config,
 * or queues a retry message.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.entity.ActiveLog;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.RequestHelper;
import com.iflytek.statssdk.interfaces.UploadCallback;
import com.iflytek.statssdk.upload.OnRequestEndListener;
import com.iflytek.statssdk.upload.UploadHelper;
import com.iflytek.statssdk.upload.UploadResult;
import com.iflytek.statssdk.upload.UploadTimeHelper;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.device.NetworkUtils;

import java.util.Arrays;

/**
 * ActiveLog相关处理
 *
 */
final class ActiveLogController implements OnRequestEndListener
{
	private Context context;
	private LogHandler handler;
	private UploadCallback callback;
	
	/**
	 * Event record restored from SettingsStore in the constructor; recordEvent writes it back
	 * whenever onEvent reports a new event.
	 */
	private ActiveLog activeLog;
	private UploadHelper uploader;
	
	/**
	 * Retries queued since the last successful result. It is reset to 0 on success and is held
	 * only in memory, so each new instance starts at 0.
	 */
	private int retryCount = 0;
	/**
	 * Set by a new event and cleared only when RequestHelper accepts a send; while it is set,
	 * recordEvent skips the interval checks.
	 */
	private boolean uploadPending = false;

	/**
	 * 构造方法
	 * 
	 * @param handler  消息处理器
	 */
	ActiveLogController(Context context, LogHandler handler, UploadCallback callback) {

		this.context = context;
		this.handler = handler;
		this.callback = callback;
		
		uploader = new UploadHelper();
		
		// Fields start null in a new instance, so the saved string is always loaded here.
		if (null == activeLog) {
			activeLog = new ActiveLog(context, SettingsStore.getActiveLogString());
		}
		
		// Without a channel, current_version is not updated, so the comparison runs again on a
		// later construction once a channel exists.
		if (StringUtils.isEmpty(AppEnvironment.getInstance().getChannel())) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "checkVersionChange | channel has not set yet");
			}
		} else {
			String currentVersion = AppEnvironment.getInstance().getAppVersion();
			String lastVersion = SettingsStore.getString("current_version", null);
			if (!StringUtils.isEqual(currentVersion, lastVersion)) {
				if (DebugLog.isDebugEnabled()) {
					DebugLog.info(TAG, "upload activeLog because app version changed from " 
							+ lastVersion + " to " + currentVersion);
				}
				// The new version is stored before the trigger is posted, so one version change
				// causes only one immediate trigger across later constructions.
				SettingsStore.putString("current_version", currentVersion);
				this.handler.sendEmptyMessage(INNER_TRIGGER_UPLOAD_ACTIVE_EVENT);
			}
		}
	}
	
	/**
	 * 触发onEvent 时触发向服务器交互等处理操作。
	 */
	final void recordEvent(String eventId) {
		boolean newEvent = activeLog.onEvent(eventId);
		if (newEvent) {
			SettingsStore.setActiveLogString(activeLog.getSaveJsonString());
		}
		
		// The OR keeps an earlier flag set. Example: new event A sets pending, the send fails,
		// then A repeats; newEvent is false but pending stays true, so the intervals are still
		// skipped.
		uploadPending |= newEvent;
		
		// 有未上传的新事件时，不检查上传间隔
		boolean checkInterval = !uploadPending;
		
		tryUploadActiveLog("onActiveEvent", checkInterval);
	}
	
	/**
	 * Returns true only when RequestHelper accepted the send; every early return gives false. The
	 * periodic recheck is queued before the channel, uid and network gates, so a call that stops
	 * at one of them still leaves a later recheck.
	 */
	final boolean tryUploadActiveLog(String from, boolean checkInterval) {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.info(TAG, "handleCheckUploadActive | from=" + from 
					+ ", checkInterval=" + checkInterval);
		}
		
		boolean uploadSucc = false;
		
		// A queued message 18 means a no-interval check is already waiting, so this call is
		// dropped rather than sending twice.
		if (handler.hasMessages(INNER_TRIGGER_UPLOAD_ACTIVE_EVENT)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "checkUploadActiveLog | there has another uncheckinterval"
						+ " task in handler, discard this task");
			}
			return uploadSucc;
		}
		
		// 延迟后轮询触发下一次检查
		if (!handler.hasMessages(TIME_TRIGGER_UPLOAD_ACTIVE_EVENT)) {
			// A recheck is added only when none of type 17 is queued yet.
			long delayTime = UploadTimeHelper.getRandomDelay();
			handler.sendEmptyMessageDelayed(TIME_TRIGGER_UPLOAD_ACTIVE_EVENT, delayTime);
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "trigger next CheckUploadActive after " 
						+ delayTime / 60000L + " minutes");
			}
		}
		
		// 是否填写 channel号
		if (!activeLog.hasChannelId()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "checkUploadActiveLog | channel has not set yet");
			}
			return uploadSucc;
		}
		
		// 是否包含uid
		if (!UidManager.getInstance().hasValidUid()) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "checkUploadActiveLog | has no uid");
			}
			return uploadSucc;
		}

		// 判断是否有网络
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "checkUploadActiveLog | has no network");
			}
			return uploadSucc;
		}
		
		// The first interval is measured from the last attempt time written below, the second from
		// the last success time written by handleUploadResult.
		if (checkInterval) {
			// 1. 距离上次触发上传的最小间隔
			if (!UploadTimeHelper.isExpired(SettingsStore.getLong(LAST_UPLOAD_ACTIVE_TIMESTAMP), 
					LogConfigController.getMediumInterval())) {
				if (DebugLog.isDebugEnabled()) {
					DebugLog.info(TAG, "checkUploadActiveLog | within min interval");
				}
				return uploadSucc;
			}
			
			// 2. 距离上次上传成功的间隔
			if (!UploadTimeHelper.isExpired(SettingsStore.getLong(LAST_UPLOAD_ACTIVE_SUCCESS_TIMESTAMP), 
					 LogConfigController.getLongInterval())) {
				if (DebugLog.isDebugEnabled()) {
					DebugLog.info(TAG, "checkUploadActiveLog | within upload interval");
				}
				return uploadSucc;
			}
			
			// 避开高峰时段，延迟后再触发
			long fixDelay = UploadTimeHelper.getRushTimeFixDelay(System.currentTimeMillis());
			// A non-zero delay means now falls in a rush period; another type-17 message is queued
			// for after it, even if the periodic one already exists.
			if (0 != fixDelay) {
				handler.sendEmptyMessageDelayed(TIME_TRIGGER_UPLOAD_ACTIVE_EVENT, fixDelay);
				return uploadSucc;
			}
		}

		String json = activeLog.getUploadLogString();
		// This object is the listener, so the server's answer arrives through onResponse.
		RequestHelper requestHelper = new RequestHelper(this);
		uploadSucc = requestHelper.sendActiveLog(json, SettingsStore.getLastGetConfigTime());
	
		// A false return leaves both the pending flag and the attempt time unchanged, so the next
		// new event retries without interval checks.
		if (uploadSucc) {
			
			uploadPending = false;
			
			// 记录本次触发上传的时间
			long triggerTime = System.currentTimeMillis();
			if (DebugLog.isDebugEnabled()) {
				DebugLog.info(TAG, "uploadActiveLog | time = " + triggerTime);
			}
			
			SettingsStore.putLong(LAST_UPLOAD_ACTIVE_TIMESTAMP, triggerTime);
		}
		
		return uploadSucc;
	}
	
	/**
	 * 上传结束后处理方法：
	 * 
	 */
	@Override
	public void onResponse(UploadResult result, InterfaceMonitorLog log) {
		if (null != result) {
			callback.onUploadActiveEnd(result);
		}
		// The monitor log is passed on even when the result is null and onUploadActiveEnd is
		// skipped.
		callback.onInterfaceMonitorLog(log);
	}
	
	final void handleUploadResult(UploadResult result) {
		// 上传返回，但是结果不正确，需要根据策略重试
		if (null == result || !result.isSuccess()) {
			// Null and unsuccessful results share this path. The pair is (delay in ms, max
			// retries): with (60000, 3) the first three failures each queue ACTIVE_EVENT_RETRY a
			// minute later and the fourth only logs. With no policy, nothing is queued and
			// retryCount stays unchanged.
			Pair<Long, Integer> retryPolicy = LogConfigController.getRetryPolicy();
			if (null != retryPolicy) {
				int maxCount = retryPolicy.second;
				if (retryCount < maxCount) {
					retryCount++;
					if (DebugLog.isDebugEnabled()) {
						DebugLog.info(TAG, "checkUploadActiveLog | upload fail, trigger the " 
								+ retryCount + " time retry, delay millis: " + retryPolicy.first);
					}
					handler.sendEmptyMessageDelayed(ACTIVE_EVENT_RETRY, retryPolicy.first);
				} else {
					if (DebugLog.isDebugEnabled()) {
						DebugLog.info(TAG, "checkUploadActiveLog | upload fail, do not retry, "
								+ "because been retry all the " + retryCount + " time");
					}
				}
			}
			return;
		}
		
		// Success restores the full retry budget for the next failure.
		retryCount = 0;
		final long uploadTime = System.currentTimeMillis();
		// 最近一次上传成功时间 
		SettingsStore.putLong(LAST_UPLOAD_ACTIVE_SUCCESS_TIMESTAMP, uploadTime);
		
		// 最近一次获取配置的时间
		if (!TextUtils.isEmpty(result.getTag())) {
			// An empty tag, message or url leaves the stored config time, uid or phone number
			// unchanged.
			SettingsStore.putString("last_get_config_time", result.getTag()); 
		}
		
		// 保存返回的uid
		if (!StringUtils.isEmpty(result.getMessage())) {
			UidManager.getInstance().saveUid(context, result.getMessage());
		}
		
		// 保存返回的手机号码
		if (!StringUtils.isEmpty(result.getUrl())) {
			AppEnvironment.getInstance().setPhoneNo(result.getUrl());
		}
		
		// 返回了新的params配置项
		if (null != result.getData()) {
			// getData is cast to a ParamConf array without a type check.
			ActiveProtos.ParamConf[] paramConfArray = (ActiveProtos.ParamConf[]) result.getData();
	
			// 更新本地配置
			if (null != paramConfArray) {
				LogConfigController.updateLogOptions(Arrays.asList(paramConfArray), true);
			}
		}
	}
	
	private static final String TAG = "ActiveLogController";
	
	/**
	 * Attempt time, written by tryUploadActiveLog on an accepted send, feeds the medium-interval
	 * check.
	 */
	private static final String LAST_UPLOAD_ACTIVE_TIMESTAMP = "last_upload_active_time";
	/**
	 * Success time, written by handleUploadResult, feeds the long-interval check.
	 */
	private static final String LAST_UPLOAD_ACTIVE_SUCCESS_TIMESTAMP = "last_upload_active_success_time";
	
	// 不检查间隔、立即检查上传ActiveLog的任务
	private static final int INNER_TRIGGER_UPLOAD_ACTIVE_EVENT = 18;
	
	/**
	 * Delayed recheck, queued for the periodic poll and for rush-time deferral.
	 */
	private static final int TIME_TRIGGER_UPLOAD_ACTIVE_EVENT = 17;

	/**
	 * Queued after a failed result, delayed by the retry policy's first value.
	 */
	private static final int ACTIVE_EVENT_RETRY = 23;
	

}
