/*
 * Keeps one shared StatsEngine and makes every call reach it through a static facade. `init`
 * creates a `LoggerImpl` once and runs its `init`; every other method takes the same
 * `Logger.class` lock, checks that the engine exists and forwards its arguments unchanged. Before
 * `init` has run, each forwarding method throws a `RuntimeException`. The one exception is
 * `setExtraParams` with a null or empty map, which returns first. `setDebugable` needs no engine
 * and only switches `DebugLog`.
 */
package com.iflytek.statssdk;

import android.content.Context;

import com.iflytek.statssdk.control.LoggerImpl;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.StatsEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Logger {

	/**
	 * Assigned only inside `init` while holding the class lock and never reset to null, so once
	 * set it stays set for the life of the class.
	 */
	private volatile static StatsEngine engine;

	/**
	 * Works before `init`, because it touches only `DebugLog` and never the engine.
	 */
	public static void setDebugable(boolean flag) {
		DebugLog.setDebugable(flag);
	}

	/**
	 * Creates the engine on the first call only, but runs the engine's init on every call, so calling init
	 * again re-initialises the same engine.
	 */
	public static void init(Context context, IStatsDataInterface statsDataInterface) {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "init()");
		}
		// The whole check-create-init sequence holds the class lock, so the inner null check and
		// lock add nothing. Concurrent init calls still create only one engine.
		synchronized (Logger.class) {
			if (engine == null) {
				synchronized (Logger.class) {
					if (engine == null) {
						engine = new LoggerImpl();
					}
				}
			}
			engine.init(context, statsDataInterface);
		}
	}

	public static void setExtraParams(HashMap<String, String> params) {
			// A null or empty map returns here, before the engine check, so it never throws, even
			// when `init` has not run.
			if (params!=null&&!params.isEmpty()) {
			if(DebugLog.isDebugEnabled()) {
				DebugLog.debug("Logger", "setExtraParams(), extraParams is " + params);
			}
			synchronized (Logger.class) {
				if (engine != null) {
					engine.setExtraParams(params);
				} else {
					throw new RuntimeException("this method must be called after init method");
				}
			}
		}
	}

	/**
	 * Returns whatever the engine's getUid yields, not a separately stored uid.
	 */
	public static String getUid() {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "getUid()");
		}
		synchronized (Logger.class) {
			if (engine != null) {
				return engine.getUid();
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	public static void onActiveEvent() {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "onActiveEvent()");
		}
		synchronized (Logger.class) {
			if (engine != null) {
				// Re-enters the same class lock inside the overload, which Java monitors allow;
				// the engine is then checked a second time there.
				onActiveEvent("active");
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	public static void onActiveEvent(String category) {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "onActiveEvent(), eventName is " + category);
		}
		synchronized (Logger.class) {
			if (engine != null) {
				engine.onActiveEvent(category);
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	public static void onStatsEvent(String key, int count) {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "onStatsEvent()");
		}
		synchronized (Logger.class) {
			if (engine != null) {
				engine.onStatsEvent(key, count);
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	public static void onEvent(String eventId, String eventName, Map<String, String> extraParams) {
		// Passes `eventId` as both the app id and the event id, e.g. `onEvent("e1", "n", m)`
		// becomes `logWithMap("e1", "e1", "n", m)`.
		onEvent(eventId, eventId, eventName, extraParams);
	}

	public static void onEvent(String appId, String eventId, String eventName, Map<String, String> extraParams) {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "onEvent()");
		}
		synchronized (Logger.class) {
			if (engine != null) {
				engine.logWithMap(appId, eventId, eventName, extraParams);
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	/**
	 * The parameter order is event id then app id, the reverse of the map overload, and it reaches
	 * `logWithJson` in that same order, so callers must pass the event id first.
	 */
	public static void onEvent(String eventId,String appId, String eventName, JSONObject logData) {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "onEvent()");
		}

		synchronized (Logger.class) {
			if (engine != null) {
				engine.logWithJson(eventId,appId, eventName, logData);
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	/**
	 * `logDataArray` is a `String`, not a parsed array, and is handed to `logJsonArray` exactly as
	 * received.
	 */
	public static void onEventList(String appId, String eventId, String logDataArray) {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "onEventList()");
		}
		synchronized (Logger.class) {
			if (engine != null) {
				engine.logJsonArray(appId, eventId, logDataArray);
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	public static void upload(String eventName) {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "uploadLog()");
		}
		synchronized (Logger.class) {
			if (engine != null) {
				engine.uploadLog(eventName);
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}

	/**
	 * The engine field keeps its value after release, so later calls still pass the null check and
	 * reach the same engine; calling `init` again runs its `init` once more.
	 */
	public static void release() {
		if(DebugLog.isDebugEnabled()) {
			DebugLog.debug("Logger", "release()");
		}
		synchronized (Logger.class) {
			if (engine != null) {
				engine.release();
			} else {
				throw new RuntimeException("this method must be called after init method");
			}
		}
	}
}
