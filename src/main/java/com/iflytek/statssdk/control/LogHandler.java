/*
 * Serializes the SDK's logging work onto one background looper thread: public callbacks and the
 * connectivity receiver only post integer-coded messages, and handleMessage runs each one by
 * calling the log scheduler (LogController), the active-log controller (ActiveLogController) or
 * UidManager. Message 1 must be handled before the others, because it creates both controllers,
 * the settings store and the connectivity receiver that later cases use. Two timers keep
 * themselves going once started: code 13 re-posts itself after each periodic upload, and code 12
 * re-posts itself after each cache flush. Upload results come back as code 14, which may chain
 * follow-up uploads (code 21) within a retry budget kept in successTriggerCount.
 */
package com.iflytek.statssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.device.NetworkUtils;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.StatsLogEntity;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.UrlConfig;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.LogListener;
import com.iflytek.statssdk.interfaces.UploadCallback;
import com.iflytek.statssdk.storage.strategy.LogStorageType;
import com.iflytek.statssdk.upload.UploadResult;
import com.iflytek.statssdk.upload.UploadTimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LogHandler extends Handler implements LogListener, UploadCallback {
	private Context context;
	private boolean initialized = false;
	
	private LogController logScheduler;
	private ActiveLogController uploadController;
	/**
	 * Wall-clock time at which the pending code-22 message is due, or 0 when none is expected;
	 * isRushTimeWaiting compares it with the current time to find an overdue message.
	 */
	private long rushTimeDeadline = 0;
	
    /**
     * Follow-up uploads chained by successful uploads since the last reset; compared with
     * LogConfigController.getRetryCount() in the code-14 branch.
     */
    private int successTriggerCount;
    private IStatsDataInterface dataInterface;
	/**
	 * Used during init only when no data interface is set; otherwise the interface's own
	 * isActiveLogRealTime() wins.
	 */
	private boolean activeLogRealTime;

	/**
	 * Read when message 1 is handled, so it has to be set before init to reach UidManager and
	 * AppEnvironment.
	 */
	public final void setDataInterface(IStatsDataInterface dataInterface) {
		this.dataInterface = dataInterface;	
	}
	
	public final void setActiveLogRealTime(boolean activeLogRealTime) {
		this.activeLogRealTime = activeLogRealTime;
	}

    /**
     * Passing the thread's looper to Handler makes every handleMessage call run on that thread,
     * one message at a time.
     */
    private LogHandler(Context context, HandlerThread thread) {
    	super(thread.getLooper());
    	this.context = context;
    }

    LogHandler(Context context) {
        this(context, startHandlerThread());
    }

    /**
     * The thread is started before its looper is read, because HandlerThread.getLooper() returns
     * null for a thread that has not been started and otherwise waits until the looper is ready.
     */
    private static HandlerThread startHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("StatsSdkHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return handlerThread;
    }

	@Override
    public final void handleMessage(Message msg) {

        if (msg == null) {
            return;
        }

        switch(msg.what) {
        case 1:
        	if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleInit(), mIsInit is " + initialized);
            }
        	// The flag makes a second init message a no-op, so controllers, timers and the
        	// receiver are created only once.
        	if (!initialized) {
        		SettingsStore.init(context);
        		UidManager.getInstance().init(context, this, this, dataInterface);
        		AppEnvironment.getInstance().init(context, dataInterface != null ? dataInterface.isActiveLogRealTime() : activeLogRealTime);
        		logScheduler = new LogController(context, this);
        		logScheduler.init();
        		uploadController = new ActiveLogController(context, this, this); 
        		// Starts the periodic upload chain; each code-13 run schedules the next one.
        		sendEmptyMessageDelayed(13, LogConfigController.getUploadInterval());
        		connectivityReceiver = new ConnectivityReceiver();
        		IntentFilter filter = new IntentFilter();
        		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        		// The receiver posts code 10 whenever connectivity changes to a connected state.
        		context.registerReceiver(connectivityReceiver, filter);
        		initialized  = true;
        		
        		// Sent only after initialized is set, so anything reacting to it sees a handler
        		// that already has its controllers.
        		Intent broadcast = new Intent("ACTION_LOGGER_INIT_COMPLETED");
        		context.getApplicationContext().sendBroadcast(broadcast);
        	}
        	break;
        case 2:
            handleSetExtraParams(msg);
            break;
        case 7:
            handleCollect(msg);
            break;
        case 13: // periodic upload trigger
            logScheduler.triggerPeriodicUpload();
            sendEmptyMessageDelayed(13, LogConfigController.getUploadInterval());
            break;
        // Network came up: the scheduler and the active-log controller both get a chance to
        // upload, and the UID check runs again.
        case 10: // network connected
        	logScheduler.triggerNetworkUpload();
        	uploadController.tryUploadActiveLog("handleNetworkChanged", true);
        	UidManager.getInstance().hasValidUid();
        	break;
        case 14:
        	if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleUploadEnd()");
            }
            // A failed upload only informs the scheduler; the follow-up chain below runs only on
            // success.
            boolean isSuccess = msg.getData().getBoolean("isSuccess");
            logScheduler.handleUploadEnd(isSuccess);
            if (isSuccess) {
                // Example with a retry count of 3: starting from 0 with an old timestamp, four
                // successes schedule code 21 (count 1 to 4); the fifth sees 4 > 3, resets to 0,
                // stores the time and schedules nothing. Further successes do nothing until the
                // expire interval has passed since that time. Math.abs also covers a clock set
                // backwards.
                if (successTriggerCount > LogConfigController.getRetryCount()) {
                	if (DebugLog.isDebugEnabled()) {
                        DebugLog.info("LogHandler", "upload log success trigger next upload reach max control count " + LogConfigController.getRetryCount());
                    }
                    successTriggerCount = 0;
                    SettingsStore.putLong("success_trigger_ctrl_time", System.currentTimeMillis());
                }
                else if (successTriggerCount == 0 &&
                		Math.abs(System.currentTimeMillis() - SettingsStore.getLong("success_trigger_ctrl_time")) < LogConfigController.getExpireInterval()) {
                	if (DebugLog.isDebugEnabled()) {
                        DebugLog.info("LogHandler", "upload log success trigger next upload not over control time interval");
                    }
                }
                else {
                	successTriggerCount++;
                	sendEmptyMessageDelayed(21, LogConfigController.getRetryInterval());
                }
            }
            break;
        case 6:
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleUserInfo()");
            }
            // The object may be null; onActiveEnd posts whatever user info it received.
            AnonLogin.UserInfo userInfo = (AnonLogin.UserInfo) msg.obj;
            UidManager.getInstance().handleAnonLogin(userInfo);
            break;
        case 19:
        	if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleUploadRealTimeLog()");
            }
            // Scheduled by onCollectRealTimeLog at the next interval boundary.
            logScheduler.triggerRealTimeUpload();
            break;
        case 8:
            String eventType = msg.getData().getString("eventType");
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleManualUpload, eventType is " + eventType);
            }
            // A manual upload without an event type is ignored.
            if (eventType != null) {
            	logScheduler.triggerManualUpload(eventType);
            }
            break;
        case 9: {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleActiveEvent");
            }
            Bundle data = msg.getData();
            // Empty or missing data skips both recording and the UID check.
            if (data != null && !data.isEmpty()) {
                String eventName = data.getString("eventName");
                uploadController.recordEvent(eventName);
                UidManager.getInstance().hasValidUid();
            }
            break;
        }
        case 15:
        	if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleUploadActiveEnd()");
            }
        	UploadResult uploadResult =  (UploadResult)msg.obj;
        	uploadController.handleUploadResult(uploadResult);
        	break;
        case 12: {
        	if (DebugLog.isDebugEnabled()) {
        		DebugLog.debug("LogHandler", "handleTimingStorage()");
        	}
        	logScheduler.flushLogCache();
        	// Removing first keeps a single pending flush timer even if handleCollect has already
        	// queued one.
        	removeMessages(12);
        	sendEmptyMessageDelayed(12, LogConfigController.getTimingStorageInterval());
        	break;
        }
        case 22: {
        	if (DebugLog.isDebugEnabled()) {
        		DebugLog.debug("LogHandler", "handleRushTimeBreakUp()，" + " trigger is " + msg.arg1);
        	}
        	// Cleared before triggering so isRushTimeWaiting reports false from here on; arg1 is
        	// the trigger and obj the optional extra passed by the poster.
        	rushTimeDeadline = 0;
        	logScheduler.triggerUpload(msg.arg1, (String) msg.obj);
        	break;
        }
        case 17:
        	// Codes 17, 23 and 18 reach the same upload check; they differ only in the reason text
        	// and the boolean passed (true for 17, false for the other two).
        	uploadController.tryUploadActiveLog("handle MSG_CHECK_UPLOAD_ACTIVE", true);
        	break;
        case 23:
        	uploadController.tryUploadActiveLog("handle MSG_CHECK_UPLOAD_ACTIVE_RETRY", false);
        	break;
        case 18:
        	uploadController.tryUploadActiveLog("handle MSG_CHECK_UPLOAD_ACTIVE_WHEN_VER_CHN_CHANGED", false);
        	break;
        case 24: // anonymous login check
        	// Codes 24 and 16 share the anonymous-login check, with false and true respectively
        	// for the flag.
        	UidManager.getInstance().handleCheckAnonLogin(false);
        	break;
        case 16: // anonymous login check on app launch
        	UidManager.getInstance().handleCheckAnonLogin(true);
        	break;
        case 21: // upload triggered by a previous successful upload
        	logScheduler.triggerUploadSuccessUpload();
        	break;
        case 20:
        	InterfaceMonitorLog log = (InterfaceMonitorLog) msg.obj;
			LogOptions options = LogConfigController.getLogOptions("monitorlog");
			// The monitor log's own switch is checked first, so a disabled monitor log builds no
			// entity.
			if (!options.isLogSwitchOn()) {
				if (DebugLog.isDebugEnabled()) {
	                DebugLog.debug("LogHandler", "handleCollectMonitorLog(), switch is off for controlCode:monitorlog");
	            }
				break;
			}
        	if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleCollectMonitorLog(), log is " + log);
            }
        	LogEntity logEntity = new LogEntity();
    		logEntity.eventType = "monitorlog";
    		logEntity.setControlCode("monitorlog");
    		logEntity.eventName = "minterface";
    		logEntity.logData = log.toJson();
    		logEntity.time = System.currentTimeMillis();
    		logEntity.setTimely(options.getTimelyStrategy());
    		logEntity.setImportance(options.getImportanceStrategy());
    		// A log whose command equals the action name configured for "9003" is added with no
    		// listener; every other monitor log passes this handler as the listener.
    		if (TextUtils.equals(log.mCmd, UrlConfig.getActionName("9003"))) {
    			logScheduler.addLog(logEntity, null);
    		}
    		else {
    			logScheduler.addLog(logEntity, this);
    		}
    		break;
        default:
            break;
        }
    }

    /**
     * Copies each key of the message Bundle into a string map, reading values with getString, and
     * hands the map to UrlConfig; the UID check runs even when the Bundle is empty.
     */
    private static void handleSetExtraParams(Message msg) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogHandler", "handleSetExtraParams()");
        }
        if (msg == null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleSetExtraParams(), msg is null");
            }
        }
        else {
            Bundle data = msg.getData();
            if (data != null && !data.isEmpty()) {
                Map<String, String> params = new HashMap<String, String>();
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    String value = data.getString(key);
                    params.put(key, value);
                }
                UrlConfig.addExtraParams(params);
            }
            UidManager.getInstance().hasValidUid();
        }
    }

    /**
     * Turns one collect request into a list of LogEntity objects and passes them to the scheduler.
     * The control code falls back to the event type, and a switched-off control code drops the
     * request before any parsing. The body comes from "parameters" (a single string) if that key
     * is present, otherwise from "jsonArrayLog" (one body per array element); a malformed array
     * drops the whole request.
     */
    private void handleCollect(Message msg) {
    	if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogHandler", "handleCollect");
        }
    	
    	Bundle data = msg.getData();
    	String eventType = data.getString("eventType");
    	
    	String controlCode = data.getString("controlCode");
    	if (controlCode == null) {
    		controlCode = eventType;
    	}
    	
        LogOptions options = LogConfigController.getLogOptions(controlCode);
        if (!options.isLogSwitchOn()) {
        	if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "handleCollect, switch is off for controlCode:" + controlCode);
            }
            return;
        }
        
        String eventName = data.getString("eventName", "");
        // -1 marks a missing count.
        int eventCount = data.getInt("eventCount", -1);
        List<String> bodies = null;
        if (data.containsKey("parameters")) {
            String logData = data.getString("parameters", null);
            if (!StringUtils.isEmpty(logData)) {
                bodies = new ArrayList<String>(1);
                bodies.add(logData);
            }
        } else if (data.containsKey("jsonArrayLog")) {
        	String jsonArrayLog = data.getString("jsonArrayLog", null);
        	if (!StringUtils.isEmpty(jsonArrayLog)) {
        		try {
					JSONArray array = new JSONArray(jsonArrayLog);
					int size = array.length();
					bodies = new ArrayList<String>(size);
					for (int i = 0; i < size; i++) {
						String item = array.opt(i).toString();
						bodies.add(item);
					}
				} catch (JSONException e) {
					if (DebugLog.isDebugEnabled()) {
		                DebugLog.error("LogHandler", "handleCollect fail:" + e.toString());
		            }
		            return;
				}
        	}
        }
        boolean keepLogAsItIs = data.getBoolean("keepLog", false);
        // The structure returned for the event type chooses one of three entity shapes: the body
        // kept as is, a StatsLogEntity built from app version and channel, or the body parsed as a
        // JSON object with "version" and "df" added.
        LogStructure result = LogConfigController.getOrCreateLogStructure(eventType, keepLogAsItIs);
        LogEntity logEntity = null;
        int index = 0;
        long time = System.currentTimeMillis();
        List<LogEntity> forCache = null;
        if (bodies != null && !bodies.isEmpty()) {
        	forCache = new ArrayList<LogEntity>(bodies.size());
            for (String body : bodies) {
            	if (result.isKeepLogAsItIs()) {
                    logEntity = new LogEntity(eventType, eventName, eventCount, body);
                }
                else {
                	if (LogStorageType.TYPE_STATS_STORAGE == result.getStorageType()) {
        				// This shape ignores the body text, so several bodies yield several
        				// entities that differ only in time and options.
        				logEntity = new StatsLogEntity(eventType, eventName, eventCount, AppEnvironment.getInstance().getAppVersion(), AppEnvironment.getInstance().getChannel());
        			}
        			else {
        			    try {
        			        JSONObject bodyJson = null;
        			        if (!TextUtils.isEmpty(body)) {
        			        	// Example: body {"a":1} becomes an object with keys a, version and
        			        	// df; an empty body becomes an object with only version and df. A
        			        	// body that is not a JSON object ends in the catch below.
        			        	bodyJson = new JSONObject(body);
        			        }
        			        else {
        			        	bodyJson = new JSONObject();
        			        }
        			        bodyJson.put("version", AppEnvironment.getInstance().getAppVersion());
        			        bodyJson.put("df", AppEnvironment.getInstance().getChannel());
        			        logEntity = new LogEntity(eventType, eventName, eventCount, bodyJson.toString());
        			    }
        			    catch (JSONException e) {
        			    	if (DebugLog.isDebugEnabled()) {
	        					DebugLog.error("LogHandler", "handleCollect fail:" + e.toString());
	        				}
        			    	logEntity = null;
        			    }
        			}
                }
            	// an entity that could not be built is passed on as null
            	if (logEntity != null) {
            		logEntity.time = time;
            		logEntity.setControlCode(controlCode);
            		logEntity.setTimely(options.getTimelyStrategy());
            		logEntity.setImportance(options.getImportanceStrategy());
            	}
                // index always equals the list size here, so each entity, or null, is appended in
                // body order.
                forCache.add(index++, logEntity);
            }
        }
        else {
        	// Reached when no body was supplied, the body was empty or the array had no elements:
        	// exactly one entity, or null, is produced.
        	forCache = new ArrayList<LogEntity>(1);
        	if (result.isKeepLogAsItIs()) {
        		logEntity = new LogEntity(eventType, eventName, eventCount, null);
            }
        	else {
        		if (LogStorageType.TYPE_STATS_STORAGE == result.getStorageType()) {
        			logEntity = new StatsLogEntity(eventType, eventName, eventCount, AppEnvironment.getInstance().getAppVersion(), AppEnvironment.getInstance().getChannel());
        		}
        		else {
        			JSONObject bodyJson = new JSONObject();
        			try {
        				bodyJson.put("version", AppEnvironment.getInstance().getAppVersion());
        				bodyJson.put("df", AppEnvironment.getInstance().getChannel());
        			    logEntity = new LogEntity(eventType, eventName, eventCount, bodyJson.toString());
        			}
        			catch (JSONException e) {
        				if (DebugLog.isDebugEnabled()) {
        					DebugLog.error("LogHandler", "handleCollect fail:" + e.toString());
        				}
        				logEntity = null;
        			}
        		}
        	}
        	if (logEntity != null) {
        		logEntity.time = time;
        		logEntity.setControlCode(controlCode);
        		logEntity.setTimely(options.getTimelyStrategy());
        		logEntity.setImportance(options.getImportanceStrategy());
        	}
        	forCache.add(index++, logEntity);
        }
        
        // Before init the scheduler is null, so entities built here are not stored.
        if (logScheduler != null) {
        	logScheduler.collectLog(eventType, controlCode, forCache, this);
        	UidManager.getInstance().hasValidUid();
            // Scheduled only if no flush is pending, so a steady stream of collects does not keep
            // pushing the flush back.
            if (!hasMessages(12)) {
            	sendEmptyMessageDelayed(12, LogConfigController.getTimingStorageInterval());
            }
        }
    }
    
	@Override
    public final void onUploadEnd(boolean isSuccess) {
    	if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogHandler", "onUploadEnd()");
        }
    	Message msg=obtainMessage(14);
        Bundle data=new Bundle();
        data.putBoolean("isSuccess",isSuccess);
        msg.setData(data);
        sendMessage(msg);
    }
	
	@Override
    public final void onActiveEnd(AnonLogin.UserInfo userInfo) {
		if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogHandler", "onActiveEnd()");
        }
        Message msg = obtainMessage(6, userInfo);
        Bundle data = new Bundle();
        data.putBoolean("isSuccess", userInfo != null);
        msg.setData(data);
        sendMessage(msg);
    }

	@Override
    public final void onCollectRealTimeLog() {
    	
		if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogHandler", "onCollectRealTimeLog()");
        }
        // Removing the pending message first collapses repeated calls into one upload, due at the
        // next boundary computed by UploadTimeHelper.
        removeMessages(19);
        Message msg = obtainMessage(19);
        long intervalDelay = UploadTimeHelper.getNextIntervalDelay(System.currentTimeMillis());
        if (DebugLog.isDebugEnabled()) {
            DebugLog.info("LogHandler", "upload real time log after millis:" + intervalDelay);
        }
        sendMessageDelayed(msg, intervalDelay);
		
	}

    /**
     * Registered without a Handler, so onReceive runs on the main thread and only posts code 10; a
     * disconnect posts nothing.
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("LogHandler", "onReceive(), action is " + action);
            }
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            	if (NetworkUtils.isNetworkConnected(LogHandler.this.context)) {
            		sendEmptyMessage(10);
            	}
            }
        }
    }
    
    private ConnectivityReceiver connectivityReceiver;

    @Override
	public final void onUploadActiveEnd(UploadResult uploadResult)
	{
		if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogHandler", "onActiveEnd()");
        }
		// Handed to the handler thread as code 15 so the active-log controller handles results
		// there.
		sendMessage(obtainMessage(15, uploadResult));
	}

	@Override
	public final void onInterfaceMonitorLog(InterfaceMonitorLog log)
	{
		if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogHandler", "onInterfaceMonitorLog()， log is " + log);
        }
		// Posted as code 20; the switch check and entity building happen on the handler thread.
		Message msg = obtainMessage(20, log);
		msg.sendToTarget();
	}

	@Override
	public final void requestRushTimeBreakUp(long delayMillis, int trigger)
	{
		// Each call queues its own code-22 message, but the deadline keeps only the latest call's
		// due time. Example: delay 5000 at time 1000 gives a deadline of 6000.
		rushTimeDeadline = System.currentTimeMillis() + delayMillis;
		Message msg = obtainMessage(22, null);
		msg.arg1 = trigger;
		sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * Reports whether a code-22 message is still waiting. If one is queued but the current time is
	 * past the deadline (for example 7000 against 6000 while the looper is behind), every queued
	 * code-22 message is removed, the deadline is cleared and false is returned, so that upload
	 * never fires.
	 */
	@Override
	public final boolean isRushTimeWaiting()
	{
		boolean result = false;
		if (hasMessages(22)) {
			if (System.currentTimeMillis() > rushTimeDeadline) {
				removeMessages(22);
				rushTimeDeadline = 0;
			}
			else {
				result = true;
			}
		}
		return result;
	}
}
