/*
 * Android service that turns incoming intents into calls on the PushController singleton. On
 * creation it initializes settings and device info, records how often it is being recreated, and
 * asks the controller to initialize; only when that succeeds does this instance act as main, set
 * up alarms and connect. onStartCommand then dispatches on the action, an alarm-alert extra and
 * the method extra. A non-main instance handles only unbind and check requests, each of which
 * retries initialization and may promote it to main. The isMain flag is shared by all handlers and
 * decides the sticky return value.
 */
package com.iflytek.pushclient.manager2;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.internal.device.DeviceInfo;
import com.iflytek.pushclient.log.LogReporter;
import com.iflytek.pushclient.manager.PushController;
import com.iflytek.pushclient.manager.PushTimeAlarmManager;
import com.iflytek.pushclient.manager.TagRequest;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushSettings;

/**
 * 核心PushService. <br/>
 * 把命令转化为对PushController的调用
 * 
 *
 */
public final class PushService extends Service {

	public static final long DELAY_MILLIS = 1 * 1000L; // service stop本身的延时

	private Handler handler = new Handler();
	private PushController pushEngine;
	// 是否为main PushService的标识
	private boolean isMain;
	/**
	 * Counts alarm-driven heartbeats since the last log upload and is reset at 24, so logs go out
	 * once per 24 alarms; it restarts at 0 whenever the service is recreated.
	 */
	private int heartbeatCount = 0;

	/**
	 * 10000 * 100 = 1,000,000 ms, about 16.7 minutes; creations closer together than this count as
	 * repeated recreations.
	 */
	private int recreateIntervalMillis = 10000 * 100; // 重建计数的时间间隔

	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PushLog.logWarn("PushService", "onCreate");
		// Both singletons are set up before updateRecreateCount, which reads and writes
		// PushSettings.
		PushSettings.getInstance(getApplicationContext());// PushSettings初始化
		DeviceInfo.getInstance(this.getApplicationContext());// DeviceInfo初始化

		updateRecreateCount();
		pushEngine = PushController.getInstance(getApplicationContext());
		// 创建LocalServerSocket，若成功则本实例就是main PushService
		isMain = pushEngine.initPushSdk();
		if (isMain) {
			// 如果是main PushService
			// 初始化定时任务
			PushTimeAlarmManager.getInstance(getApplicationContext())
					.configureAll();
			// 连接服务器
			pushEngine.connect();
		}
	}

	/**
	 * Tracks rapid recreation in persistent settings. Example: last creation 300,000 ms ago (under
	 * the interval) with count 4 stores 5; a count of 10 wraps to 0 through % 11; a gap over
	 * 1,000,000 ms resets to 0. The timestamp is written last, so each creation is measured
	 * against the previous one.
	 */
	private void updateRecreateCount() {
		long now = System.currentTimeMillis();
		PushSettings ps = PushSettings.getInstance(getApplicationContext());
		if (now
				- ps.getLong("com.iflytek.pushclient.last_push_last_create_time",
						0L) > recreateIntervalMillis) {
			// 超过重复间隔，重新计数
			ps.setInt("com.iflytek.pushclient.recreate_count", 0);
		} else {
			// 未超过重复间隔，递增recreate count
			ps.setInt("com.iflytek.pushclient.recreate_count", (ps.getInt(
					"com.iflytek.pushclient.recreate_count", 0) + 1) % 11);
		}
		// 更新启动时间
		ps.setLong("com.iflytek.pushclient.last_push_last_create_time", now);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky service restarted by the system can receive a null intent; nothing is
		// dispatched in that case.
		if (intent == null)
			return START_NOT_STICKY;
		// 如果是main PushService
		if (isMain) {
			// The action, the alarm extra and the method extra are checked independently, so one
			// intent can trigger several of the handlers below.
			String action = intent.getAction();
			// 连接状态发生变化
			if (PushConstants.ACTION_START.equals(action)
					|| isConnectivityAction(action)) {
				pushEngine.handleConnectChanged();
			} else if (PushConstants.ACTION_NOTIFICATION_CLICK
					.equals(action)) {
				handleNotificationClick(intent);
			} else if (PushConstants.ACTION_NOTIFICATION_DELETE
					.equals(action)) {
				handleNotificationDelete(intent);
			}

			// Heartbeats are driven by an intent whose alarm-alert extra equals OK; any other
			// value or no extra skips the heartbeat.
			String alarmAlert = intent
					.getStringExtra("com.iflytek.pushclient.ALARM_ALERT");

			// 通过Alarm alert事件进行heart beat packet发送
			if ("OK".equals(alarmAlert)) {
				//处理心跳
				handleHeartbeat();
				//设置心跳次数
				++heartbeatCount;
				//每24次心跳，自动log上传一次
				if (heartbeatCount == 24) {
					PushLog.logWarn("PushService",
							"mHeartbeatCount | send log");
					//log上传
					LogReporter.sendLogs(this);
					heartbeatCount = 0;
				}
			}
			//获取方法
			String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
			// At most one method branch runs; an unmatched method has no effect beyond this debug
			// log.
			PushLog.logDebug("PushService", "onStartCommand & method is "
					+ method);
			//如果是bind
			if (PushConstants.METHOD_BIND.equals(method)) {
				handleBind(intent);// 如果是bind方法
				//如果是取消绑定
			} else if (PushConstants.METHOD_UNBIND.equals(method)) {
				handleUnBind(intent);// 取消绑定
				//如果是方法是Cmd，即命令
			} else if (PushConstants.METHOD_CMD.equals(method)) {
				//命令操作
				handleCmd(intent);
				//如果是激活回复
			} else if (PushConstants.METHOD_ONRESUME.equals(method)) {
				handleResume(intent);
				//如果是处理标签，如果该方法是tag
			} else if (PushConstants.METHOD_TAGS.equals(method)) {
				//处理标签
				handleTags(intent);
			} else if (PushConstants.METHOD_PUSHTIME.equals(method)) {
				handlePushTime(intent);
			} else if (PushConstants.METHOD_PUSHTIME_ALRM.equals(method)) {
				handlePushTimeAlarm(intent);
			} else if (PushConstants.METHOD_SLIENT_TIME.equals(method)) {
				handleSlientTime(intent);
			} else if (PushConstants.METHOD_MSGACK.equals(method)) {
				handleMsgAck(intent);
			} else if (PushConstants.METHOD_STATE_CHANGED.equals(method)) {
				// 状态改变，不做处理
			} else if (PushConstants.METHOD_BREAK.equals(method)) {
				// Unbind runs while isMain is still true, so it goes straight to the controller's
				// unbind before shutdown stops the engine. isMain stays true afterwards, so later
				// intents still take the main branch.
				handleUnBind(intent);
				handleBreak();
			}
		} // 不是main PushService
		else {
			// Only unbind and check requests are acted on here; each may make this instance main
			// by re-running initialization, and its result replaces isMain.
			String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
			if (PushConstants.METHOD_UNBIND.equals(method)) {
				isMain = handleUnBind(intent);
			} else if (PushConstants.METHOD_CHECK_PUSHSERVICE.equals(method)) {
				isMain = handleCheckPushService(intent);
			} else {
				PushLog.logWarn("PushService",
						"onStartCommand | I am not a main PushService");
			}
		}

		// Sticky only for the main instance, so the system restarts it after it is killed, while
		// secondary instances may stay down.
		return isMain ? START_STICKY : START_NOT_STICKY;
	}

	private void handleHeartbeat() {
		pushEngine.handleHeartbeatAlarm();
	}

	/**
	 * Returns whether this instance is main afterwards: true on the main path, otherwise the
	 * result of retrying initialization. A non-main instance that wins initialization unbinds the
	 * app, connects and sends a relogin, in that order.
	 */
	private boolean handleUnBind(Intent intent) {
		boolean result = true;
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String pkgName = intent
				.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME);
		if (isMain) { // main PushService
			PushLog.logWarn("PushService",
					"handleUnBind | I am main PushService, unbind this app");
			pushEngine.unbind(pkgName, appId);
		} else { // 当前进程不是main PushService，尝试重新建立LocalServerSocket，
			// 如果建立成功则unbind并连接。
			PushLog.logWarn("PushService",
					"handleUnBind | I am not main PushService, re init LocalServerSocket!");
			isMain = pushEngine.initPushSdk();
			if (isMain) {
				PushLog.logDebug("PushService",
						"handleUnBind |Main PushService app is uninstall");
				pushEngine.unbind(pkgName, appId);
				pushEngine.connect();
				pushEngine.sendRelogin();
				PushLog.logDebug("PushService",
						"handleUnBind | I am a new ain PushService, unbind app and connect");
			} else {
				result = false;
			}
		}
		return result;
	}

	private void handleBind(Intent intent) {
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String pkgName = intent
				.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME);
		// forceBind is false when the extra is missing.
		boolean forceBind = intent.getBooleanExtra(PushConstants.EXTRA_FORCE_BIND,
				false);

		pushEngine.handleBind(pkgName, appId, forceBind);
	}

	/**
	 * Same promotion as the non-main unbind path but without unbinding anything; it assigns isMain
	 * itself, and the caller then stores the same value again.
	 */
	private boolean handleCheckPushService(Intent intent) {
		// 尝试建立LocalServerSocket，
		// 如果建立成功则本实例成为main PushService并连接。
		isMain = pushEngine.initPushSdk();
		if (isMain) {
			pushEngine.connect();
			pushEngine.sendRelogin();
			PushLog.logDebug("PushService",
					"handleUnBind | I am a new ain PushService, unbind app and connect");
		}
		return isMain;
	}

	private boolean isConnectivityAction(String action) {
		return PushConstants.ACTION_CONNECTIVITY_CHANGE.equals(action);
	}

	@Override
	public void onDestroy() {
		PushLog.logWarn("PushService", "onDestroy");
		super.onDestroy();
	}

	private void handleNotificationClick(Intent intent) {
		String message = intent.getStringExtra(PushConstants.EXTRA_MESSAGE);
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String msgId = intent.getStringExtra(PushConstants.EXTRA_MSG_ID);
		pushEngine.onNotificationClick(message, appId, msgId);
	}

	private void handleNotificationDelete(Intent intent) {
		String message = intent.getStringExtra(PushConstants.EXTRA_MESSAGE);
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String msgId = intent.getStringExtra(PushConstants.EXTRA_MSG_ID);
		pushEngine.onNotificationDelete(message, appId, msgId);
	}

	private void handleCmd(Intent intent) {
		String cmd = intent.getStringExtra(PushConstants.METHOD_CMD_NAME);
		PushLog.logWarn("PushService", "handleCmd | cmd = " + cmd);
		pushEngine.handleCmd(cmd);
	}

	private void handleResume(Intent intent) {
		pushEngine.handleOnResume();
	}

	private void handleTags(Intent intent) {
		String pkgName = intent
				.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME);
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		// A missing tag command falls back to TAGS_CMD_SET.
		int tagsCmd = intent.getIntExtra(PushConstants.EXTRA_TAGS_CMD,
				PushConstants.TAGS_CMD_SET);
		String tagContent = intent
				.getStringExtra(PushConstants.EXTRA_TAGS_CONTENT);
		String tagsType = intent.getStringExtra(PushConstants.EXTRA_TAGS_TYPE);

		// TagType.valueOf throws when the tags type extra is null or names no constant, and
		// nothing in this method catches it.
		pushEngine.handleTags(pkgName, appId, tagsCmd, tagContent,
				TagRequest.TagType.valueOf(tagsType));
	}

	private void handlePushTime(Intent intent) {
		String pkgName = intent
				.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME);
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String pushTimeSet = intent
				.getStringExtra(PushConstants.EXTRA_PUSHTIME_SET);
		// msgCacheNum is 0 when the extra is absent.
		int msgCacheNum = intent.getIntExtra(PushConstants.EXTRA_MSG_CACHE_NUM,
				0);
		pushEngine.handlePushTime(pkgName, appId, pushTimeSet, msgCacheNum);
	}

	private void handlePushTimeAlarm(Intent intent) {
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String pkgName = intent
				.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME);
		// A push-time alarm for an app clears that app's cached messages in the controller.
		pushEngine.clearMessages(pkgName, appId);
	}

	private void handleSlientTime(Intent intent) {
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String pkgName = intent
				.getStringExtra(PushConstants.EXTRA_PACKAGE_NAME);
		String slientTime = intent
				.getStringExtra(PushConstants.EXTRA_SLIENT_TIME);
		pushEngine.handleSlientTime(pkgName, appId, slientTime);
	}

	private void handleMsgAck(Intent intent) {
		String appId = intent.getStringExtra(PushConstants.EXTRA_APPID);
		String messageId = intent.getStringExtra(PushConstants.EXTRA_MSG_ID);
		String messageType = intent.getStringExtra(PushConstants.EXTRA_MSG_TYPE);
		// The acknowledgement is stamped with the time it reaches this service, not a time carried
		// by the intent.
		long currentTimeMillis = System.currentTimeMillis();
		LogReporter.logAckMessage(this.getApplicationContext(), messageId,
				messageType,currentTimeMillis, appId);
	}

	private void handleBreak() {
		pushEngine.shutdown();
	}
}
